package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Invasions: waves of mobs around a player. A setting is eligible while the day lies in
 * day_..end_day, the time of day in time_range and the player's dimension in dim; one is picked by
 * weight and starts at its probability, with InvasionCount waves of its entitySetting.
 */
public class InvasionBuild {
    /**
     * Ticks between two invasions (24000 a day).
     */
    public long max_time = 72000L;

    public Map<String, InvasionSettings> invasionSettings = new LinkedHashMap<>();

    {
        InvasionSettings horde = new InvasionSettings("zombie_horde");
        horde.entitySetting = new EntitySetting[]{
                new EntitySetting("minecraft:zombie", new Range(2, 4), 1.0f,
                        new EffectSetting[]{new EffectSetting("minecraft:speed", new Range(0, 1), new Range(200, 600), 1.0f)},
                        new ArrmorSetting[]{new ArrmorSetting("minecraft:iron_helmet", "head", 1.0f)},
                        new AttributeSetting[]{new AttributeSetting("minecraft:generic.max_health", "30")})
        };
        invasionSettings.put(horde.key, horde);
    }

    /**
     * Both ends inclusive.
     */
    public static class Range {
        public int min;
        public int max;

        public Range() {
        }

        public Range(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    public static class InvasionSettings {
        /**
         * The setting's own name, equal to its key in invasionSettings.
         */
        public String key = "";
        public int weight = 100;
        public float probability = 1.0f;
        /**
         * Number of waves.
         */
        public Range InvasionCount = new Range(1, 3);
        /**
         * Time of day (0..24000) in which the invasion may start.
         */
        public Range time_range = new Range(0, 24000);
        public String[] dim = {"minecraft:overworld"};
        /**
         * Most mobs of one invasion alive at once.
         */
        public int maxEntity = 50;
        /**
         * Number of spawn points around the player.
         */
        public int pos_max = 3;
        /**
         * Distance of the spawn points from the player.
         */
        public Range pos_range = new Range(16, 32);
        public int day_ = 0;
        public int end_day = 99999;
        public EntitySetting[] entitySetting = new EntitySetting[0];

        public InvasionSettings() {
        }

        public InvasionSettings(String key) {
            this.key = key;
        }
    }

    public static class EntitySetting {
        /**
         * Entity type id.
         */
        public String id = "minecraft:zombie";
        /**
         * Number spawned per wave.
         */
        public Range max_count = new Range(1, 3);
        /**
         * Entity data as SNBT, empty for none.
         */
        public String tag = "";
        public float probability = 1.0f;
        public EffectSetting[] effectSetting = new EffectSetting[0];
        public ArrmorSetting[] arrmorSetting = new ArrmorSetting[0];
        public AttributeSetting[] attributeSetting = new AttributeSetting[0];

        public EntitySetting() {
        }

        public EntitySetting(String id, Range max_count, float probability, EffectSetting[] effectSetting,
                             ArrmorSetting[] arrmorSetting, AttributeSetting[] attributeSetting) {
            this.id = id;
            this.max_count = max_count;
            this.probability = probability;
            this.effectSetting = effectSetting;
            this.arrmorSetting = arrmorSetting;
            this.attributeSetting = attributeSetting;
        }
    }

    public static class EffectSetting {
        /**
         * Effect id.
         */
        public String ef_id = "";
        /**
         * Amplifier.
         */
        public Range level = new Range(1, 3);
        /**
         * Duration in ticks.
         */
        public Range leftTime = new Range(200, 600);
        public boolean show_ef = true;
        public float probability = 1.0f;

        public EffectSetting() {
        }

        public EffectSetting(String ef_id, Range level, Range leftTime, float probability) {
            this.ef_id = ef_id;
            this.level = level;
            this.leftTime = leftTime;
            this.probability = probability;
        }
    }

    public static class ArrmorSetting {
        /**
         * Item id.
         */
        public String arrmor_id = "minecraft:air";
        /**
         * head, chest, legs, feet, mainhand or offhand.
         */
        public String slot = "chest";
        /**
         * Custom data as SNBT, empty for none.
         */
        public String tag = "";
        public int durability = 100;
        public boolean on_drop = false;
        public float probability = 1.0f;

        public ArrmorSetting() {
        }

        public ArrmorSetting(String arrmor_id, String slot, float probability) {
            this.arrmor_id = arrmor_id;
            this.slot = slot;
            this.probability = probability;
        }
    }

    public static class AttributeSetting {
        /**
         * Attribute id.
         */
        public String id = "";
        /**
         * Value (a formula for ExpressionEvaluatorTool).
         */
        public String evl = "30";

        public AttributeSetting() {
        }

        public AttributeSetting(String id, String evl) {
            this.id = id;
            this.evl = evl;
        }
    }
}
