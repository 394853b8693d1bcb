/*
 * Makes a mob that is not breaking or targeting blocks itself step away from the nearest zombie
 * that is. The start check finds that zombie and keeps it in breakingZombie, and tick steers away
 * from it. canStillUse ends the run once the zombie dies, strays beyond 6 blocks or drops all
 * three block memories, and stop clears the field.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;

public class AvoidBreakingBrickBehavior extends Behavior<Mob> {
    private static final double AVOID_DISTANCE = 3.5;
    private static final double SCAN_RADIUS = 6.0;
    /**
     * Set only by the start check and cleared in stop; tick and canStillUse read it in between.
     */
    private Mob breakingZombie;

    public AvoidBreakingBrickBehavior() {
        // No required memories; the run lasts up to 20 ticks.
        super(Map.of(), 20);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        if (mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()) ||
                mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
                mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }
        if (mob.getPersistentData().contains(ModUtils.KeyWraps("path_building_active"))) {
            return false;
        }
        // The inflated box is a cube; the distance test in the filter trims it to a 6-block
        // sphere.
        AABB scan = mob.getBoundingBox().inflate(SCAN_RADIUS);
        List<Mob> nearby = level.getEntitiesOfClass(Mob.class, scan, e -> {
            if (e == mob || !(e instanceof Zombie)) return false;
            if (!e.getBrain().hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()) &&
                    !e.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) &&
                    !e.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
                return false;
            }
            return mob.distanceToSqr(e) < SCAN_RADIUS * SCAN_RADIUS;
        });
        if (nearby.isEmpty()) return false;

        Mob closest = null;
        double closestDistSqr = Double.MAX_VALUE;
        for (Mob o : nearby) {
            double d = mob.distanceToSqr(o);
            if (d < closestDistSqr) {
                closestDistSqr = d;
                closest = o;
            }
        }
        // Only zombies nearer than 3.5 blocks (squared distance under 12.25) trigger a retreat;
        // one at 5 blocks is seen but ignored.
        if (closest == null || closestDistSqr >= AVOID_DISTANCE * AVOID_DISTANCE) return false;
        breakingZombie = closest;
        return true;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        if (breakingZombie == null || !breakingZombie.isAlive()) return false;
        if (mob.distanceToSqr(breakingZombie) > SCAN_RADIUS * SCAN_RADIUS) return false;
        return breakingZombie.getBrain().hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()) ||
                breakingZombie.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
                breakingZombie.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        if (breakingZombie == null) return;
        double dx = mob.getX() - breakingZombie.getX();
        double dz = mob.getZ() - breakingZombie.getZ();
        // Distance in the horizontal plane only, so a height difference does not change the escape
        // direction.
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Almost on top of the breaking zombie: pick a random direction to move away
        if (dist < 0.1) {
            float angle = mob.getRandom().nextFloat() * (float) Math.PI * 2.0F;
            dx = Math.cos(angle);
            dz = Math.sin(angle);
            dist = 1.0;
        }
        // The target point lies 3.5 blocks from the mob, directly away from the zombie: mob at x 2
        // and zombie at x 0 give dx 2, dist 2 and escape x 5.5.
        double escapeX = mob.getX() + (dx / dist) * AVOID_DISTANCE;
        double escapeZ = mob.getZ() + (dz / dist) * AVOID_DISTANCE;
        // Keeps the mob's own height and moves at speed factor 1.3; the target is recomputed every
        // tick as both move.
        mob.getNavigation().moveTo(escapeX, mob.getY(), escapeZ, 1.3);
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        breakingZombie = null;
    }
}
