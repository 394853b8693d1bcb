/*
 * Drives a three-arrow head-turret volley for a brain-controlled mob. A run may start only when
 * the mob's saved next-use tick has passed and every firing check holds. The same checks end the
 * run as soon as one fails. While running, tick fires a volley every VOLLEY_INTERVAL ticks. stop
 * writes the next-use tick into the mob's persistent data, so the rest period is kept per mob
 * rather than in this behavior.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 头顶发射器 —— 头戴发射器（TacticalSwapBehavior 在 15 格外戴上）时，每 20 tick 向远处的目标齐射三支箭。
 * Fires while the target is more than 10 blocks away and in sight; the arrows cannot be picked
 * up. After a run the head turret rests for 40 ticks.
 */
public class UltimateDispenserAttackBehavior extends Behavior<Mob> {
    /**
     * Persistent-data flag that must be true, besides a dispenser in the head slot, before the
     * turret may fire.
     */
    private static final String KEY_DISPENSER = ModUtils.KeyWraps("dispenser");
    /**
     * Game tick before which no new run may start; an absent key reads as 0, so a mob that never
     * fired may start at once.
     */
    private static final String KEY_NEXT_USE = ModUtils.KeyWraps("dispenser_next_use");
    private static final int VOLLEY_INTERVAL = 20;
    /**
     * Ticks since the current run started; reset in start so each run's first tick fires.
     */
    private int volleyTicks;

    public UltimateDispenserAttackBehavior() {
        // Needs an attack target in memory; 100 is the run's duration limit, so a run lasts at
        // most about 100 ticks even if every check still holds.
        super(Map.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), 100);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // The cooldown test comes before canFire.
        return level.getGameTime() >= mob.getPersistentData().getLong(KEY_NEXT_USE) && canFire(mob);
    }

    private boolean canFire(Mob mob) {
        // The target is read from brain memory each call, so a cleared or replaced memory is seen
        // at once.
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // 100.0 is a squared distance, i.e. more than 10 blocks; at 10 blocks or closer the run
        // stops.
        return target != null && target.isAlive() && mob.getItemBySlot(EquipmentSlot.HEAD).is(Items.DISPENSER)
                && mob.getPersistentData().getBoolean(KEY_DISPENSER) && mob.distanceToSqr(target) > 100.0
                && mob.getSensing().hasLineOfSight(target);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        return canFire(mob);
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        volleyTicks = 0;
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // The post-increment makes volleys fall on run ticks 0, 20, 40 and so on; other ticks only
        // count.
        if (target == null || volleyTicks++ % VOLLEY_INTERVAL != 0) return;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        ItemStack dispenser = mob.getItemBySlot(EquipmentSlot.HEAD);
        for (int i = -1; i <= 1; i++) {
            // The head dispenser stack is passed as the weapon, and a fresh plain arrow is used
            // for each shot.
            AbstractArrow arrow = ProjectileUtil.getMobArrow(mob, new ItemStack(Items.ARROW), 1.0F, dispenser);
            arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
            arrow.setPos(mob.getX(), mob.getEyeY() + 0.3, mob.getZ());
            double dx = target.getX() - mob.getX(), dz = target.getZ() - mob.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            // The side arrows are spread about 6 degrees either way.
            arrow.shoot(dx - dz * 0.1 * i, target.getY(0.333) - arrow.getY() + dist * 0.2, dz + dx * 0.1 * i, 1.6F, 2.0F);
            level.addFreshEntity(arrow);
        }
        mob.playSound(SoundEvents.DISPENSER_LAUNCH, 1.0F, 1.0F);
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        // Rest period of 40 ticks, applied however the run ended.
        mob.getPersistentData().putLong(KEY_NEXT_USE, gameTime + 40);
    }
}
