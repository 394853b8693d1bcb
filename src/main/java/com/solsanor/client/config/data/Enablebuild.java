package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Feature switches by key. Every switch is on by default; a key absent from Data also counts as
 * on (ConfigData.isModeEnable).
 */
public class Enablebuild {

    public Map<String, EnableData> Data = defaults(
            // entity AI and behaviour switches
            "goal_enable", "target_enable", "follow_enable", "jump_enable", "fly_enable", "entity_climb",
            "break_target_block", "picked_target_container", "spawn_tnt_zombie", "place_block_enable",
            "break_block_enable", "place_tnt_enable", "fishing_enable", "trident_enable", "shield_enable",
            "bow_enable", "sword_enable", "immune_fire", "rebirth_enable", "pearls_enable",
            "immune_sun_enable", "use_potions_enable", "ride_enable", "dispenser_enable", "barker_vehicle_enable",
            "spawn_tacz_enable", "gigantic_enable", "attribute_enable", "equip_enable", "entity_drop_enable",
            "entity_replace_enable", "golden_apple_enable",
            // world and disaster switches
            "enable_spawn", "replace_entity", "enable_temp",
            "spawn_meteor_enable", "acid_rain_enable", "earthquake_enable"
    );

    /**
     * lang is the key itself, so the names the enable command suggests are the keys it looks up.
     */
    private static Map<String, EnableData> defaults(String... keys) {
        Map<String, EnableData> map = new LinkedHashMap<>();
        for (String key : keys) {
            map.put(key, new EnableData(key, true));
        }
        return map;
    }

    public static class EnableData {
        public String lang;
        public boolean enable;
        public boolean DefaultValue;

        public EnableData() {
            this("", true);
        }

        public EnableData(String lang, boolean enable) {
            this.lang = lang;
            this.enable = enable;
            this.DefaultValue = enable;
        }
    }
}
