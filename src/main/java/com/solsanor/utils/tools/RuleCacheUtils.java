package com.solsanor.utils.tools;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

/**
 * Per-level counts of the living mobs by spawn category, taken once per level tick (before the
 * level ticks), so spawn rules can read them without walking every entity again.
 */
public class RuleCacheUtils {
    public static final RuleCacheUtils cache = new RuleCacheUtils();

    private final Map<ResourceKey<Level>, Map<MobCategory, Integer>> counts = new ConcurrentHashMap<>();

    public void performCount(Level level) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;
        Map<MobCategory, Integer> byCategory = new EnumMap<>(MobCategory.class);
        LevelEntityGetter<Entity> entities = serverLevel.getEntities();
        for (Entity entity : entities.getAll()) {
            if (entity instanceof Mob mob && mob.isAlive()) {
                byCategory.merge(mob.getType().getCategory(), 1, Integer::sum);
            }
        }
        counts.put(level.dimension(), byCategory);
    }

    /**
     * The count of the last performCount of the level, 0 before any.
     */
    public int getCount(Level level, MobCategory category) {
        return counts.getOrDefault(level.dimension(), Map.of()).getOrDefault(category, 0);
    }
}
