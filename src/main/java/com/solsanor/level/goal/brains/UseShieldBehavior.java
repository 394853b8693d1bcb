/*
 * Raises a mob's off-hand shield against the nearest living entity that is drawing one of the
 * configured items at it. Start conditions choose that entity and keep it in aimer. start raises
 * the shield, tick keeps the mob facing the aimer, and canStillUse rechecks the same aiming test
 * on that one entity. stop lowers the shield and clears the aimer, so each run chooses afresh.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.utils.ModUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.item.Items;

/**
 * 举盾 —— 副手持盾时，若范围内有实体正拿着配置中的远程武器（弓、三叉戟）瞄准自己，就举起盾牌并面向它。
 * The shield stays raised while the aimer keeps drawing and in sight, and is lowered at once
 * after.
 */
public class UseShieldBehavior extends Behavior<Mob> {
    /**
     * Search radius, in blocks, added to every side of the mob's bounding box.
     */
    private final double range;
    /**
     * Item ids in registry form, as ModUtils.getItemID returns them, e.g. "minecraft:bow".
     */
    private final List<String> itemIds;
    /**
     * Set by checkExtraStartConditions and read by every later phase of the run; null between
     * runs.
     */
    private LivingEntity aimer;

    public UseShieldBehavior(double range, List<String> itemIds) {
        // No memory requirements; 200 is the run's duration limit.
        super(Map.of(), 200);
        this.range = range;
        this.itemIds = itemIds;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // A mob already using an item is not interrupted.
        if (!mob.getOffhandItem().is(Items.SHIELD) || mob.isUsingItem()) return false;
        // Only entities passing isAiming are collected, and the nearest by squared distance wins.
        aimer = level.getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(range), e -> isAiming(mob, e))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return aimer != null;
    }

    private boolean isAiming(Mob mob, LivingEntity e) {
        // An entity counts only while it is actually using the item; drawing and releasing a bow
        // ends the match.
        return e != mob && e.isAlive() && e.isUsingItem() && !e.isAlliedTo(mob)
                && itemIds.contains(ModUtils.getItemID(e.getUseItem().getItem())) && mob.getSensing().hasLineOfSight(e);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // The aimer is not re-searched; if it stops aiming, the run ends even if another entity
        // has started aiming.
        return aimer != null && mob.getOffhandItem().is(Items.SHIELD) && isAiming(mob, aimer);
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        mob.startUsingItem(InteractionHand.OFF_HAND);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        mob.getLookControl().setLookAt(aimer, 30.0F, 30.0F);
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        // Lowers only an off-hand use, so a main-hand use begun elsewhere is left running.
        if (mob.isUsingItem() && mob.getUsedItemHand() == InteractionHand.OFF_HAND) mob.stopUsingItem();
        aimer = null;
    }
}
