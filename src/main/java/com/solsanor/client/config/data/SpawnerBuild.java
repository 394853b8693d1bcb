/*
 * Spawn rule configuration kept as plain public-field data: a map from rule name to Rule, where
 * each Rule lists mob ids with parallel weights, rate and group-size numbers, and a
 * ConditionSection of distance, day, light, placement and population limits. The only code is
 * constructors that copy arguments into fields and no-arg constructors that fill defaults; nothing
 * here reads or validates the values. The initial map holds five zombie-only overworld phases
 * whose rate, attempts and caps rise while the distance band narrows as the day range climbs.
 * Every field is public and mutable, so any holder of this object can replace any part.
 */
package com.solsanor.client.config.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.MobCategory;

public class SpawnerBuild {

    /**
     * Each SpawnerBuild instance builds its own five Rule objects because this initializer runs on
     * every construction. Map.ofEntries throws on a duplicate or null key or value and returns an
     * immutable map, so it is copied into a HashMap to allow later puts and removes; HashMap
     * iteration order is unspecified, not the phase order written here. Arguments are positional:
     * in phase 1 the trailing 50, 20, -1, -1, -1, -1 land in max_this, max_local, max_total,
     * max_hostile, max_peaceful and max_neutral.
     */
    public Map<String, Rule> rules = new HashMap<>(Map.ofEntries(
            // --- 阶段 1 (Phase 1) ---
            Map.entry("phase_1_early", new Rule(
                    new String[]{"minecraft:zombie"}, new Float[]{1.0f},
                    0.03f,           // per second
                    3, 1, 2,          // attempts, min_spawn, max_spawn
                    8,                // group_distance
                    new ConditionSection(
                            new String[]{"minecraft:overworld"},
                            32, 120,        // distance range
                            -1, -1,        // vertical distance range
                            0, 7,          // day range
                            -1, -1,        // height range
                            true, -1, 0,   // check_block_light true
                            true, -1, 0,   // check_sky_light true
                            true, false, false, // force_surface true, in_liquid, in_water
                            false, false, // in_lava, in_air
                            false, true, true, // no_restrictions, valid_spawn, sturdy
                            true, // night-only
                            50, 20, -1, -1, -1, -1
                    )
            )),

            // --- 阶段 2 (Phase 2) ---
            Map.entry("phase_2_mid", new Rule(
                    new String[]{"minecraft:zombie"}, new Float[]{1.0f},
                    0.08f,          // per second
                    6, 2, 4,         // attempts, min_spawn, max_spawn
                    10,               // group_distance
                    new ConditionSection(
                            new String[]{"minecraft:overworld"},
                            24, 96,
                            -1, -1,
                            7, 20,
                            -1, -1,
                            false, -1, 16, // no block light check
                            false, -1, 16, // no sky light check
                            false, false, false, // force_surface false
                            false, false,
                            false, false, false, // no_restrictions, valid_spawn, sturdy
                            true, // night-only
                            90, 30, -1, -1, -1, -1
                    )
            )),

            // --- 阶段 3 (Phase 3) ---
            Map.entry("phase_3_outbreak", new Rule(
                    new String[]{"minecraft:zombie"}, new Float[]{1.0f},
                    0.18f,         // per second
                    12, 4, 8,        // attempts, min_spawn, max_spawn
                    12,
                    new ConditionSection(
                            new String[]{"minecraft:overworld"},
                            16, 80,
                            -1, -1,
                            20, 50,
                            -1, -1,
                            false, -1, 16,
                            false, -1, 16,
                            false, false, false,
                            false, false,
                            true, false, false, // no_restrictions true
                            true,
                            140, 45, -1, -1, -1, -1
                    )
            )),

            // --- 阶段 4 (Phase 4) ---
            Map.entry("phase_4_doom", new Rule(
                    new String[]{"minecraft:zombie"}, new Float[]{1.0f},
                    0.30f,          // per second
                    20, 6, 12,        // attempts, min_spawn, max_spawn
                    16,
                    new ConditionSection(
                            new String[]{"minecraft:overworld"},
                            12, 64,
                            -1, -1,
                            50, 100,
                            -1, -1,
                            false, -1, 16,
                            false, -1, 16,
                            false, false, false,
                            false, false,
                            true, false, false, // no_restrictions true
                            false,
                            190, 80, -1, -1, -1, -1
                    )
            )),

            // --- 阶段 5 (Phase 5) ---
            Map.entry("phase_5_extinction", new Rule(
                    new String[]{"minecraft:zombie"}, new Float[]{1.0f},
                    0.45f,          // per second
                    30, 8, 16,        // attempts, min_spawn, max_spawn
                    20,
                    new ConditionSection(
                            new String[]{"minecraft:overworld"},
                            8, 48,
                            -1, -1,
                            100, -1,
                            -1, -1,
                            false, -1, 16,
                            false, -1, 16,
                            false, false, false,
                            false, false,
                            true, false, false, // no_restrictions true
                            false, // night-only disabled for phase 5
                            250, 120, -1, -1, -1, -1
                    )
            ))
    ));

    /**
     * The constructor stores values as given: mobs and weights have matching lengths in every
     * shown entry, but nothing compares them, and a min_spawn above max_spawn would be kept
     * unchanged.
     */
    public static class Rule {
        public String[] mobs;
        /**
         * Boxed Float, so an element can be null, unlike a float[].
         */
        public Float[] weights;
        /**
         * Neither constructor sets scoreboard_tags or mobs_from_biome, so both stay null unless
         * assigned afterwards.
         */
        public String[] scoreboard_tags;
        public MobCategory mobs_from_biome;
        /**
         * Across the five phases the rate rises 0.03, 0.08, 0.18, 0.30, 0.45 and attempts rise 3,
         * 6, 12, 20, 30.
         */
        public float per_second;
        public int attempts;
        /**
         * In every phase max_spawn is twice min_spawn: 1–2, 2–4, 4–8, 6–12, 8–16; group_distance
         * goes 8, 10, 12, 16, 20.
         */
        public int min_spawn;
        public int max_spawn;
        public int group_distance;
        public ConditionSection conditions;

        // Default no-arg constructor
        public Rule() {
            // Falls back to empty mob and weight arrays, a rate of 0, one attempt, a spawn count
            // of 1 to 1, group distance 1 and a fresh default ConditionSection.
            this(new String[0], new Float[0], 0f, 1, 1, 1, 1, new ConditionSection());
        }

        public Rule(String[] mobs, Float[] weights, float per_second, int attempts,
                    int min_spawn, int max_spawn, int group_distance, ConditionSection conditions) {
            // Arrays and the conditions object are stored by reference, not copied, so a caller
            // that later changes its array also changes this rule.
            this.mobs = mobs;
            this.weights = weights;
            this.per_second = per_second;
            this.attempts = attempts;
            this.min_spawn = min_spawn;
            this.max_spawn = max_spawn;
            this.group_distance = group_distance;
            this.conditions = conditions;
        }
    }

    // ConditionSection 包含几何/光照/生物数量限制字段
    public static class ConditionSection {
        /**
         * Empty in the default constructor; each phase rule names only the overworld.
         */
        public String[] dimensions;
        /**
         * The distance band narrows per phase: 32–120, 24–96, 16–80, 12–64, 8–48, against 24–128
         * in the default.
         */
        public int min_dist;
        public int max_dist;
        /**
         * Vertical distance and height bounds are -1 in every shown phase and in the default
         * constructor.
         */
        public int vertical_min_dist;
        public int vertical_max_dist;
        /**
         * The phase day bounds chain end to start, 0–7, 7–20, 20–50, 50–100, then 100 with -1 as
         * the upper value, so each boundary day appears in two rules; nothing here says whether
         * the ends are inclusive.
         */
        public int min_day_count;
        public int max_day_count;
        public int min_height;
        public int max_height;
        /**
         * Phase 1 alone turns both light checks on, with block and sky ranges of -1 to 0; the
         * other phases and the default leave the checks off with a -1 to 16 range.
         */
        public boolean check_block_light;
        public int min_block_light;
        public int max_block_light;
        public boolean check_sky_light;
        public int min_sky_light;
        public int max_sky_light;
        public boolean force_surface;
        public boolean in_liquid;
        public boolean in_water;
        public boolean in_lava;
        public boolean in_air;
        /**
         * no_restrictions is true from phase 3 on, while phase 1 alone sets force_surface,
         * valid_spawn and sturdy; every shown liquid, water, lava and air flag is false.
         */
        public boolean no_restrictions;
        public boolean valid_spawn;
        public boolean sturdy;
        /**
         * Set for phases 1 to 3, cleared for phases 4 and 5 and for the default.
         */
        public boolean is_night;
        /**
         * The caps grow per phase: max_this 50, 90, 140, 190, 250 and max_local 20, 30, 45, 80,
         * 120; max_total, max_hostile, max_peaceful and max_neutral are -1 in all five phases.
         */
        public int max_this;
        public int max_local;
        public int max_total;
        public int max_hostile;
        public int max_peaceful;
        public int max_neutral;

        // Default no-arg constructor
        public ConditionSection() {
            // Traced by position: no dimensions, distance 24 to 128, day 0 to 999, both light
            // checks off with -1 to 16, all nine booleans false, then max_this -1, max_local 80,
            // max_total 120, max_hostile 100, max_peaceful -1, max_neutral -1.
            this(new String[0], 24, 128, -1, -1, 0, 999, -1, -1, false, -1, 16, false, -1, 16,
                    false, false, false, false, false, false, false, false, false, -1, 80, 120, 100, -1, -1);
        }

        /**
         * Thirty positional parameters with long runs of same-typed ints and booleans, so a
         * shifted argument still compiles; this order must match the default constructor above and
         * all five phase entries.
         */
        public ConditionSection(String[] dimensions, int min_dist, int max_dist,
                                int vertical_min_dist, int vertical_max_dist,
                                int min_day_count, int max_day_count, int min_height,
                                int max_height, boolean check_block_light,
                                int min_block_light, int max_block_light, boolean check_sky_light,
                                int min_sky_light, int max_sky_light, boolean force_surface,
                                boolean in_liquid, boolean in_water, boolean in_lava,
                                boolean in_air, boolean no_restrictions, boolean valid_spawn,
                                boolean sturdy, boolean is_night, int max_this, int max_local,
                                int max_total, int max_hostile, int max_peaceful, int max_neutral) {
            // Kept by reference like the arrays in Rule.
            this.dimensions = dimensions;
            // Plain assignment only; a min above its max is neither checked nor swapped, for the
            // distance, day, height and light ranges alike.
            this.min_dist = min_dist;
            this.max_dist = max_dist;
            this.vertical_min_dist = vertical_min_dist;
            this.vertical_max_dist = vertical_max_dist;
            this.min_day_count = min_day_count;
            this.max_day_count = max_day_count;
            this.min_height = min_height;
            this.max_height = max_height;
            this.check_block_light = check_block_light;
            this.min_block_light = min_block_light;
            this.max_block_light = max_block_light;
            this.check_sky_light = check_sky_light;
            this.min_sky_light = min_sky_light;
            this.max_sky_light = max_sky_light;
            this.force_surface = force_surface;
            this.in_liquid = in_liquid;
            this.in_water = in_water;
            this.in_lava = in_lava;
            this.in_air = in_air;
            this.no_restrictions = no_restrictions;
            this.valid_spawn = valid_spawn;
            this.sturdy = sturdy;
            this.is_night = is_night;
            // The six caps are assigned in declared order; moving one here or in a caller would
            // shift, for example, phase 1's 50 from max_this to max_local without any error.
            this.max_this = max_this;
            this.max_local = max_local;
            this.max_total = max_total;
            this.max_hostile = max_hostile;
            this.max_peaceful = max_peaceful;
            this.max_neutral = max_neutral;
        }
    }
}
