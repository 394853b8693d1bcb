/*
 * A brain behavior that chases the remembered attack target on foot. It starts only when the
 * target is alive and farther than 1.5 blocks away, the mob is not riding, and none of the
 * block-target memories or lock flags checked by isBusy are set. While running it keeps looking at
 * the target, stands still inside 1.5 blocks and otherwise renews its path on a 10-tick countdown.
 * Those same conditions, apart from distance, keep it running.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * 追踪行为 —— 持续寻路追向攻击目标，直到贴身。
 * Walks the mob toward its attack target, re-pathing every 10 ticks, and stops once within
 * reach. It yields to block targets, riding and the ranged and path-building locks.
 */
public class FollowBehavior extends Behavior<Mob> {
    private final double speed;
    private int repathTicks;

    public FollowBehavior(double speed) {
        // Running requires an ATTACK_TARGET memory; each run lasts at most 1200 ticks before stop
        // is called.
        super(Map.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), 1200);
        this.speed = speed;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // 2.25 is 1.5 squared, compared against the squared distance.
        return target != null && target.isAlive() && !mob.isPassenger() && !isBusy(mob)
                && mob.distanceToSqr(target) > 2.25;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        return target != null && target.isAlive() && !mob.isPassenger() && !isBusy(mob);
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        // With the countdown at 0, the first tick paths at once.
        repathTicks = 0;
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null) return;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // Within 1.5 blocks the mob stands; otherwise the path is renewed every 10 ticks, or at
        // once when the last one has run out.
        if (mob.distanceToSqr(target) <= 2.25) {
            mob.getNavigation().stop();
        } else if (--repathTicks <= 0 || mob.getNavigation().isDone()) {
            mob.getNavigation().moveTo(target, speed);
            // Example: with the target still out of reach and the path not finished, the next
            // moveTo comes 10 ticks later.
            repathTicks = 10;
        }
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        // The path is cleared so the mob does not keep walking after the run ends.
        mob.getNavigation().stop();
    }

    private boolean isBusy(Mob mob) {
        Brain<?> brain = mob.getBrain();
        // Any one of these memories or persistent flags blocks both starting and continuing a run.
        return brain.hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())
                || brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                || brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())
                || mob.getPersistentData().getBoolean(ModUtils.KeyWraps("ranged_attack_lock"))
                || mob.getPersistentData().getBoolean(ModUtils.KeyWraps("path_building_active"));
    }
}
