/*
 * Drives a mob's rod cast at its target as a brain behavior. The start check counts down a
 * cooldown and equips a rod from the virtual inventory if needed. It also requires a live, visible
 * target more than 2 and at most 24 blocks away, with the mob out of water. Start spawns a hook
 * aimed at the target; each tick keeps the mob facing it and, beyond 16 blocks, pathing toward it.
 * Reeling begins when the hook catches something, lands or the fishing time runs out, and after 20
 * reel ticks the hook is retrieved and a cooldown set. The hook and reeling flag live on the
 * behavior instance, while the counters live in each mob's persistent data.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.entity.item.entity.FishingHook;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.pathfinder.Path;

/**
 * 钓鱼行为
 * Fishing behavior for angling engagement
 */
public class UseFishingBehavior extends Behavior<Mob> {

    /**
     * Persistent-data keys for the reel countdown, the remaining fishing time, and the cooldown
     * before another cast may start.
     */
    private static final String KEY_REEL = ModUtils.KeyWraps("fishing_reel");
    private static final String KEY_LIFETIME = ModUtils.KeyWraps("fishing_lifetime");
    private static final String KEY_COOLDOWN = ModUtils.KeyWraps("fishing_cooldown");

    private static final int REEL_IN_TICKS = 20;
    private final int forceReelIn;// 钓鱼收杆最大的逗留时间
    /**
     * Cooldown set after each retrieve, doubled to 120 when the hook had caught an entity.
     */
    private static final int DEFAULT_COOLDOWN = 60;

    private FishingHook fishingHook;
    /**
     * Latched true once reeling begins and only cleared again in start or stop.
     */
    private boolean isReeling = false;

    public UseFishingBehavior(int fishingTime) {
        // A run covers the fishing time plus the reel.
        super(Map.of(), fishingTime + REEL_IN_TICKS);
        // Copied into the lifetime counter at every start.
        this.forceReelIn = fishingTime;
    }

    private int getReel(Mob mob) {
        return mob.getPersistentData().getInt(KEY_REEL);
    }

    private void setReel(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_REEL, val);
    }

    private int getLifetime(Mob mob) {
        return mob.getPersistentData().getInt(KEY_LIFETIME);
    }

    private void setLifetime(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_LIFETIME, val);
    }

    /**
     * A missing key reads as 0, so a mob that has never fished has no cooldown.
     */
    private int getCooldown(Mob mob) {
        return mob.getPersistentData().getInt(KEY_COOLDOWN);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_COOLDOWN, val);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        int cd = getCooldown(mob);
        // Each rejected start check consumes one from the cooldown, so 60 means 60 checks pass
        // before the next cast.
        if (cd > 0) {
            setCooldown(mob, cd - 1);
            return false;
        }

        // 如果没有钓鱼竿则尝试从虚拟背包取出并尝试装备到副手
        if (!ensureFishingRodPrepared(mob))
            return false;

        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive() || mob.isUnderWater())
            return false;

        // 目标的距离必须大于一定值怪物才会采取钓鱼行为
        double distSqr = mob.distanceToSqr(target);
        // Compared as squared distance: over 576 (24 blocks) or at most 4 (2 blocks) is refused,
        // while a target 10 blocks away gives 100 and passes.
        if (distSqr > 24.0*24.0 || distSqr <= 4.0) {
            return false;
        }

        if (!mob.getSensing().hasLineOfSight(target))
            return false;

        return true;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive())
            return false;

        // Once reeling, the run ends when the reel counter reaches 0, not when the hook dies.
        if (isReeling)
            return getReel(mob) > 0;

        // Before reeling, the run ends as soon as the hook entity is gone or was never spawned.
        return fishingHook != null && fishingHook.isAlive();
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();
        // With no target no hook is spawned, so canStillUse fails on the null hook and the run
        // ends.
        if (target == null)
            return;

        mob.setAggressive(true);
        isReeling = false;

        double distance = mob.distanceTo(target);
        double distanceY = target.getY() - mob.getY();
        double dirX = target.getX() - mob.getX();
        double dirZ = target.getZ() - mob.getZ();
        double distanceXZ = Math.sqrt(dirX * dirX + dirZ * dirZ);

        // Spawn Hook
        fishingHook = new FishingHook(mob, level);
        fishingHook.setPos(mob.getEyePosition(1.0F).x, mob.getEyePosition(1.0F).y + 0.1, mob.getEyePosition(1.0F).z);

        // Fishing Rod Mechanics logic
        // The slope term divides by at least one horizontal block, so a target straight above or
        // below gives a finite aim.
        double yPos = target.getY(0.0) + target.getEyeHeight() * 0.5 + distanceY / Math.max(distanceXZ, 1.0);
        double dirY = yPos - fishingHook.getY();
        // Speed grows with distance and only with height above the mob: 16 blocks away on level
        // ground gives 1.10 + 0.5 = 1.6, and a target below adds nothing.
        float velocity = 1.10f + ((float) distance / 32.0f) + (float) Math.max(distanceY / 48.0, 0);
        // Adding 0.17 of the horizontal distance to the vertical component arcs the throw upward,
        // more for farther targets.
        fishingHook.shoot(dirX, dirY + distanceXZ * 0.17, dirZ, velocity, 1);

        level.addFreshEntity(fishingHook);

        // Play throw sound
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.HOSTILE,
                2.0f, 0.4f / (mob.getRandom().nextFloat() * 0.4f + 0.8f));

        // Both counters are decremented in tick; the reel counter only moves once reeling starts.
        setReel(mob, REEL_IN_TICKS);
        setLifetime(mob, forceReelIn);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();
        if (target != null) {
            mob.getLookControl().setLookAt(target);

            // 在钓鱼的时候，追击目标更激进，超过16格便开始自动靠近
            if (mob.distanceToSqr(target) > 16*16) {
                // A new path is only requested after the previous one finishes, so it is not
                // rebuilt every tick.
                if (mob.getNavigation().isDone()) {
                    Path path = mob.getNavigation().createPath(target, 1);
                    if (path != null) {
                        mob.getNavigation().moveTo(path, 1.0);
                    }
                }
            } else {
                // Within 16 blocks the mob holds still while the line is out.
                mob.getNavigation().stop();
            }
        }

        // Lifetime counts down every tick from the fishing time. At zero, reeling is forced even if
        // the hook has neither landed nor caught anything, so a cast lasts at most the fishing time
        // plus the 20-tick reel.
        int lifetime = getLifetime(mob) - 1;
        setLifetime(mob, lifetime);

        boolean hooked = fishingHook != null && fishingHook.getHookedIn() != null;// 钓上了什么东西
        boolean touchGround = fishingHook != null && fishingHook.onGround();// 着陆了

        // Catching something, landing or running out of time each start the reel.
        if (!isReeling && (hooked || lifetime <= 0 || touchGround)) {
            isReeling = true;
        }

        if (isReeling) {
            int reel = getReel(mob) - 1;
            setReel(mob, reel);

            if (reel <= 0) {
                // Play retrieve sound
                level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                        SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.HOSTILE,
                        1.0f, 0.4f / (mob.getRandom().nextFloat() * 0.4f + 0.8f));

                // Swing arm + visuals
                mob.swing(mob.getMainHandItem().is(Items.FISHING_ROD) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);

                boolean hasHookedEntity = false;
                // Only a live hook is retrieved, and whether it held an entity is read before
                // retrieve empties it.
                if (fishingHook != null && fishingHook.isAlive()) {
                    hasHookedEntity = fishingHook.getHookedIn() != null;
                    fishingHook.retrieve(false);
                }

                setCooldown(mob, hasHookedEntity ? (DEFAULT_COOLDOWN * 2) : DEFAULT_COOLDOWN);

                // With the hook cleared and the reel at 0, canStillUse returns false and stop runs
                // next.
                fishingHook = null;
            }
        }
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        if (fishingHook != null) {
            if (fishingHook.isAlive()) {
                fishingHook.discard();
            }
            fishingHook = null;
        }
        // Zeroing the counters leaves only the cooldown to carry over to the next start check.
        setReel(mob, 0);
        setLifetime(mob, 0);
        isReeling = false;

        mob.setAggressive(false);
    }

    private boolean ensureFishingRodPrepared(Mob mob) {
        // Either hand counts. Otherwise one rod is moved from the virtual inventory to the off
        // hand, and that swap's result decides whether fishing may start.
        if (mob.getMainHandItem().is(Items.FISHING_ROD) ||
                mob.getOffhandItem().is(Items.FISHING_ROD)) {
            return true;
        }

        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv != null && inv.hasItem(Items.FISHING_ROD, 1)) {
            return inv.swapToHand(InteractionHand.OFF_HAND, Items.FISHING_ROD);
        }

        return false;
    }
}
