package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Day-scaled zombie armour. For each slot, the entries whose day..end_day holds the day form a
 * pool weighted by chance, and a slot with any entry always yields a piece.
 */
public class ArrmorBuild {
    public int ArrmorSpawnMax = 4;

    public Map<String, Arrmor> Arrmor = new LinkedHashMap<>();

    {
        Enchante[] protection = {new Enchante("minecraft:protection", 0.3, 1, 3)};
        Arrmor.put("leather_helmet", new Arrmor("minecraft:leather_helmet", 0.75, EquipmentSlot.HEAD, protection));
        Arrmor.put("iron_helmet", new Arrmor("minecraft:iron_helmet", 0.25, EquipmentSlot.HEAD, protection));
        Arrmor.put("leather_chestplate", new Arrmor("minecraft:leather_chestplate", 0.75, EquipmentSlot.CHEST, protection));
        Arrmor.put("iron_chestplate", new Arrmor("minecraft:iron_chestplate", 0.25, EquipmentSlot.CHEST, protection));
        Arrmor.put("leather_leggings", new Arrmor("minecraft:leather_leggings", 0.75, EquipmentSlot.LEGS, protection));
        Arrmor.put("iron_leggings", new Arrmor("minecraft:iron_leggings", 0.25, EquipmentSlot.LEGS, protection));
        Arrmor.put("leather_boots", new Arrmor("minecraft:leather_boots", 0.75, EquipmentSlot.FEET, protection));
        Arrmor.put("iron_boots", new Arrmor("minecraft:iron_boots", 0.25, EquipmentSlot.FEET, protection));
    }

    public static class Arrmor {
        /**
         * Item id.
         */
        public String id = "minecraft:air";
        /**
         * Weight within the slot's pool (0.25 is weight 250).
         */
        public double chance = 0.5;
        /**
         * Runs the extra enchantment pass over enchantes.
         */
        public boolean enchanted = true;
        public EquipmentSlot slot = EquipmentSlot.CHEST;
        /**
         * Empty for none.
         */
        public String tag = "";
        public int day = 0;
        public int end_day = 99999;
        public Enchante[] enchantes = new Enchante[0];

        public Arrmor() {
        }

        public Arrmor(String id, double chance, EquipmentSlot slot, Enchante[] enchantes) {
            this.id = id;
            this.chance = chance;
            this.slot = slot;
            this.enchantes = enchantes;
        }
    }

    public static class Enchante {
        /**
         * Enchantment id.
         */
        public String id = "";
        public double chance = 0.0;
        public EnchanteLevel level = new EnchanteLevel();

        public Enchante() {
        }

        public Enchante(String id, double chance, int level, int maxLevel) {
            this.id = id;
            this.chance = chance;
            this.level = new EnchanteLevel(level, maxLevel);
        }
    }

    /**
     * The level is drawn from level..maxLevel, both inclusive.
     */
    public static class EnchanteLevel {
        public int level = 1;
        public int maxLevel = 5;

        public EnchanteLevel() {
        }

        public EnchanteLevel(int level, int maxLevel) {
            this.level = level;
            this.maxLevel = maxLevel;
        }
    }
}
