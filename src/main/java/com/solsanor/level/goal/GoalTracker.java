/*
 * Keeps one PathBuildingBehavior per mob in a shared concurrent map keyed by the mob's UUID.
 * Callers register, look up, lazily create or drop a mob's behavior, and a null mob is ignored or
 * yields null.
 */
package com.solsanor.level.goal;

import com.solsanor.level.goal.brains.PathBuildingBehavior;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Mob;

public class GoalTracker {

    public static final Map<UUID, PathBuildingBehavior> BEHAVIORS = new ConcurrentHashMap<>();

    public static void registerBehavior(Mob zombie, PathBuildingBehavior behavior) {
        if (zombie == null || behavior == null)
            return;
        // Replaces any behavior already stored for this mob.
        BEHAVIORS.put(zombie.getUUID(), behavior);
    }

    public static PathBuildingBehavior getPathGoalFromZombie(Mob zombie) {
        if (zombie == null)
            return null;
        return BEHAVIORS.get(zombie.getUUID());
    }

    public static PathBuildingBehavior getOrCreatePathGoalFromZombie(Mob zombie) {
        if (zombie == null)
            return null;
        // A new behavior is created only when none is stored, so repeated calls for the same mob
        // return the same instance.
        return BEHAVIORS.computeIfAbsent(zombie.getUUID(), k -> new PathBuildingBehavior());
    }

    public static void unregister(Mob zombie) {
        if (zombie != null) {
            BEHAVIORS.remove(zombie.getUUID());
        }
    }
}
