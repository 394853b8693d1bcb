/*
 * A brain behavior that lets a mob reach a target above it by stacking on others of its type. It
 * starts when the target is more than 1.5 blocks higher, within targetRange, and no path reaches
 * it; it then picks the nearest same-type mob that is not riding and whose stack is below
 * MAX_STACK. Each tick the mob walks to that mount and climbs onto the topmost passenger of its
 * stack. Once it is no more than half a block below the target and within 3 blocks of it
 * horizontally, it dismounts and leaps toward the target. The chosen mount lives in an instance
 * field that stop and the jump both clear.
 */
package com.solsanor.level.goal.brains;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * 堆叠骑乘 —— 目标在高处且走不到时，爬到附近同类的头上（可叠成人梯），够到目标高度后跳向目标。
 * The mount is the top of the nearest stack of the same mob type within mountRange whose
 * stack is lower than MAX_STACK; the rider leaves when it is level with the target and close to it.
 */
public class RideTargetBehavior extends Behavior<Mob> {
    /**
     * Height counts the bottom mob, so a candidate must carry at most 2 others; climbing on top
     * makes at most 4.
     */
    private static final int MAX_STACK = 4;
    private final float mountRange;
    private final int targetRange;
    private final double speed;
    private Mob mount;

    public RideTargetBehavior(float mountRange, int targetRange, double speed) {
        super(Map.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), 200);
        this.mountRange = mountRange;
        this.targetRange = targetRange;
        this.speed = speed;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null || !target.isAlive() || mob.isPassenger() || mob.isVehicle()
                || target.getY() - mob.getY() <= 1.5 || mob.distanceToSqr(target) > (double) targetRange * targetRange) return false;
        Path path = mob.getNavigation().createPath(target, 1);
        // A reachable target is left to walking behaviors.
        if (path != null && path.canReach()) return false;
        // Only mobs that are not riding are candidates, so each candidate is the bottom of its
        // stack; the nearest one wins.
        mount = level.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(mountRange),
                        m -> m != mob && m.getType() == mob.getType() && m.isAlive() && !m.isPassenger() && stackHeight(m) < MAX_STACK)
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return mount != null;
    }

    private static int stackHeight(Entity bottom) {
        int height = 1;
        // The loop follows only the first passenger at each level. Example: a bottom mob carrying
        // one mob that carries none gives 2.
        for (Entity e = bottom; e.isVehicle(); e = e.getFirstPassenger()) height++;
        return height;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        return target != null && target.isAlive() && mount != null && mount.isAlive()
                && (mob.isPassenger() || mob.distanceToSqr(mount) < (double) mountRange * mountRange * 4);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null) return;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (!mob.isPassenger()) {
            // Walk to the stack and climb on its top.
            if (mob.distanceToSqr(mount) > 2.25) {
                if (mob.getNavigation().isDone()) mob.getNavigation().moveTo(mount, speed);
                return;
            }
            Entity top = mount;
            while (top.isVehicle()) top = top.getFirstPassenger();
            mob.getNavigation().stop();
            mob.startRiding(top);
            return;
        }
        // Level with the target and within 3 blocks: jump off toward it.
        Vec3 to = target.position().subtract(mob.position());
        if (to.y <= 0.5 && to.horizontalDistanceSqr() <= 9.0) {
            mob.stopRiding();
            // The leap is 0.4 horizontally toward the target plus 0.3 upward.
            mob.setDeltaMovement(to.multiply(1, 0, 1).normalize().scale(0.4).add(0, 0.3, 0));
            // With the mount cleared, canStillUse fails on the next check and the run stops.
            mount = null;
        }
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        // Only a same-type vehicle is left, so a mob riding something else stays mounted; after
        // the leap the mob is already off.
        if (mob.getVehicle() instanceof Mob vehicle && vehicle.getType() == mob.getType()) mob.stopRiding();
        mount = null;
    }
}
