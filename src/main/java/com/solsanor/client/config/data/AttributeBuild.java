package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Day-scaled attributes. While the day lies in start..end, the attribute id of every EntityID mob
 * gets the formula's value (capped at max); outside the window the native value comes back.
 * Formula variables (lowercase): day, health, and the AttributeType names such as max_health,
 * attack_damage, movement_speed, armor (each the mob's native base value).
 */
public class AttributeBuild {

    public Map<String, AttributeData> attributes = new LinkedHashMap<>();

    {
        attributes.put("zombie_max_health", new AttributeData("minecraft:generic.max_health", "minecraft:zombie",
                "max_health + day * 0.5", 0, 99999, 100.0f));
        attributes.put("zombie_attack_damage", new AttributeData("minecraft:generic.attack_damage", "minecraft:zombie",
                "attack_damage + day * 0.1", 0, 99999, 30.0f));
    }

    public static class AttributeData {
        /**
         * Attribute id.
         */
        public String id = "";
        /**
         * Entity type id.
         */
        public String EntityID = "minecraft:zombie";
        /**
         * Formula.
         */
        public String value = "0";
        public int start = 0;
        public int end = 99999;
        public float max = 1.0f;

        public AttributeData() {
        }

        public AttributeData(String id, String EntityID, String value, int start, int end, float max) {
            this.id = id;
            this.EntityID = EntityID;
            this.value = value;
            this.start = start;
            this.end = end;
            this.max = max;
        }
    }
}
