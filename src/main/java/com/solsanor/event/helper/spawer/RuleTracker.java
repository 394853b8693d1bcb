package com.solsanor.event.helper.spawer;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Global tracker for rule spawn states.
 * Manages all active rules and their entity counts across the entire server.
 */
public class RuleTracker {
    // Map from rule ID to its state (Global registry)
    private static final ConcurrentHashMap<String, RuleState> states = new ConcurrentHashMap<>();

    /**
     * Gets or creates a rule state for the given rule ID.
     */
    public static RuleState getOrCreate(String ruleName) {
        // States are created lazily and shared by name. Concurrent callers for one name get the
        // same instance.
        return states.computeIfAbsent(ruleName, RuleState::new);
    }

    /**
     * Aggregates entity counts across the server.
     * Scans every level of the given level's server once to count all living entities with their rule tags.
     */
    public static void refreshCounts(ServerLevel world) {
        // Clear current counts
        states.values().forEach(s -> s.setCount(0));
        
        // Iterate over all entities in every level
        for (ServerLevel level : world.getServer().getAllLevels())
        for (Entity e : level.getEntities().getAll()) {
            // Non-living and dead entities are not counted.
            if (e instanceof LivingEntity le && le.isAlive()) {
                // Check for rule tags
                for (String tag : le.getTags()) {
                    if (tag.startsWith("rule_id_")) {
                        String name = tag.substring("rule_id_".length());
                        // Each "rule_id_" tag counts toward its rule, so an entity with several
                        // such tags counts toward each. Rules with no matching entities stay in
                        // the map with a count of 0.
                        getOrCreate(name).incrementCurrent();
                    }
                }
            }
        }
    }
    
    /**
     * Gets all tracked rule states for monitoring/debugging.
     */
    public static ConcurrentHashMap<String, RuleState> getAllStates() {
        // This is the live map, not a copy.
        return states;
    }
}
