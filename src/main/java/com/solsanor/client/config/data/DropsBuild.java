package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra drops. A table applies to the deaths of its entitys while the day lies in day..end; one
 * of its items is picked by weight, and drops min..max of it at its chance.
 */
public class DropsBuild {

    public Map<String, DropInfo> data = new LinkedHashMap<>();

    {
        data.put("zombie", new DropInfo(new String[]{"minecraft:zombie"}, 0, 99999, new DropItem[]{
                new DropItem("minecraft:iron_nugget", 100, 1, 3, 0.25),
                new DropItem("minecraft:bread", 60, 1, 2, 0.25),
                new DropItem("minecraft:arrow", 40, 2, 6, 0.25)
        }));
    }

    public static class DropInfo {
        /**
         * Entity type ids.
         */
        public String[] entitys = new String[0];
        public int day = 0;
        public int end = 99999;
        public DropItem[] items = new DropItem[0];

        public DropInfo() {
        }

        public DropInfo(String[] entitys, int day, int end, DropItem[] items) {
            this.entitys = entitys;
            this.day = day;
            this.end = end;
            this.items = items;
        }
    }

    public static class DropItem {
        public String ItemId = "minecraft:air";
        public int weight = 100;
        public int min = 1;
        public int max = 3;
        public double chance = 0.25;
        /**
         * Custom data as SNBT, empty for none.
         */
        public String tag = "";

        public DropItem() {
        }

        public DropItem(String ItemId, int weight, int min, int max, double chance) {
            this.ItemId = ItemId;
            this.weight = weight;
            this.min = min;
            this.max = max;
            this.chance = chance;
        }
    }
}
