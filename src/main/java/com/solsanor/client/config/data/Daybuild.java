package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Day windows by key: a feature works while the mod's day lies in day..endDay, both inclusive
 * (ConfigData.isDayEnable). Every window runs from day 0 on by default.
 */
public class Daybuild {

    public Map<String, DayData> data = defaults(
            "enable", "enable_temp", "attribute", "equip", "gigantic", "fire", "immune_sun",
            "follow", "jump", "fly", "entity_climb", "shield", "sword", "bow", "potions", "pearls",
            "fishing", "place_tnt", "place_block", "break_block", "ride", "dispenser",
            "barker_vehicle", "spawn_tnt_zombie", "spawn_tacz", "golden_apple", "picked_target_container"
    );

    /**
     * lang is the key itself, so the names the day command suggests are the keys it looks up.
     */
    private static Map<String, DayData> defaults(String... keys) {
        Map<String, DayData> map = new LinkedHashMap<>();
        for (String key : keys) {
            map.put(key, new DayData(key, 0, 99999));
        }
        return map;
    }

    public static class DayData {
        public String lang;
        public int day;
        public int endDay;
        /**
         * The value the day fields reset to.
         */
        public int DefaultValue;

        public DayData() {
            this("", 0, 99999);
        }

        public DayData(String lang, int day, int endDay) {
            this.lang = lang;
            this.day = day;
            this.endDay = endDay;
            this.DefaultValue = day;
        }
    }
}
