package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * General settings: economy, temperature, sync interval, day stasis, giant size, the numeric
 * tables edited by the config commands, and the rule maps the zombie behaviours are built from.
 * Maps keep insertion order, so the first matching replace_ entry is the one written first.
 */
public class CommonBuild {
    // --- economy ---
    public float max_money = 9999999.0f;
    public float default_money = 0.0f;
    public boolean useCurrency = true;
    /**
     * Share of the balance a hardcore rescue from a lethal hit costs.
     */
    public float Limit_Setting = 0.3f;
    /**
     * Share of the balance lost on death.
     */
    public float normal_Setting = 0.05f;
    /**
     * Smallest balance that allows a hardcore rescue.
     */
    public float Limit_min_Setting = 100.0f;

    // --- world ---
    public float temperature = 20.0f;
    /**
     * Seconds between a zombie's scans for containers and blocks.
     */
    public int follow_block_scan_interval = 5;
    /**
     * Ticks between periodic syncs to the clients; -1 turns them off. Must not be 0.
     */
    public int max_time = 200;
    /**
     * When on, the mod's day moves once per seven in-game days.
     */
    public boolean enable_stuck_day = false;
    public long Retention_interval = 7L;
    /**
     * Scale of a giant mob from the spawner.
     */
    public float GianSize = 3.0f;

    // --- numeric tables ---
    public Map<String, CommonData_Int> commonData = new LinkedHashMap<>();

    /**
     * Chances rolled by ConfigData.CheckProbabilityFloat, each 0..1.
     */
    public Map<String, CommonData_Float> commonFloat = new LinkedHashMap<>();

    {
        commonFloat.put("replace_entity_chance", new CommonData_Float(0.5f, 0.0f, 1.0f));
        commonFloat.put("spawn_tacz_zombie", new CommonData_Float(0.3f, 0.0f, 1.0f));
        // Chances of a zombie getting an equipment behaviour (TaggedGoalFactory).
        commonFloat.put("shield_chance", new CommonData_Float(0.2f, 0.0f, 1.0f));
        commonFloat.put("bow_chance", new CommonData_Float(0.2f, 0.0f, 1.0f));
        commonFloat.put("trident_chance", new CommonData_Float(0.1f, 0.0f, 1.0f));
        commonFloat.put("fishing_chance", new CommonData_Float(0.1f, 0.0f, 1.0f));
        commonFloat.put("pearls_chance", new CommonData_Float(0.1f, 0.0f, 1.0f));
        commonFloat.put("place_tnt_chance", new CommonData_Float(0.1f, 0.0f, 1.0f));
        commonFloat.put("dispenser_chance", new CommonData_Float(0.05f, 0.0f, 1.0f));
        commonFloat.put("place_block_chance", new CommonData_Float(0.3f, 0.0f, 1.0f));
        commonFloat.put("break_block_chance", new CommonData_Float(0.3f, 0.0f, 1.0f));
    }

    // --- rule maps ---
    /**
     * Natural spawns matching the key (entity id, #tag or ns:CATEGORY) become the value's first
     * type, at replace_entity_chance.
     */
    public Map<String, String> replace_ = new LinkedHashMap<>();

    {
        replace_.put("minecraft:MONSTER", "minecraft:zombie");
    }

    /**
     * Non-player targets of a zombie; Target is matched as part of the entity type id.
     */
    public Map<String, TargetSelect> Target = new LinkedHashMap<>();

    {
        Target.put("villager", new TargetSelect("minecraft:zombie", "minecraft:villager"));
        Target.put("wandering_trader", new TargetSelect("minecraft:zombie", "minecraft:wandering_trader"));
        Target.put("iron_golem", new TargetSelect("minecraft:zombie", "minecraft:iron_golem"));
    }

    /**
     * Block ids a zombie never breaks.
     */
    public Map<String, String> banlist = new LinkedHashMap<>();

    {
        banlist.put("bedrock", "minecraft:bedrock");
        banlist.put("barrier", "minecraft:barrier");
        banlist.put("obsidian", "minecraft:obsidian");
        banlist.put("end_portal_frame", "minecraft:end_portal_frame");
        banlist.put("command_block", "minecraft:command_block");
    }

    /**
     * Block ids a zombie seeks out and breaks.
     */
    public Map<String, String> FollowBlockBreak = new LinkedHashMap<>();

    {
        FollowBlockBreak.put("torch", "minecraft:torch");
        FollowBlockBreak.put("wall_torch", "minecraft:wall_torch");
        FollowBlockBreak.put("lantern", "minecraft:lantern");
    }

    /**
     * What a zombie may loot: "container:<id>", "container:regex:<re>", "items:<id>",
     * "items:regex:<re>".
     */
    public Map<String, String> EquipChestMob = new LinkedHashMap<>();

    {
        EquipChestMob.put("chest", "container:minecraft:chest");
        EquipChestMob.put("trapped_chest", "container:minecraft:trapped_chest");
        EquipChestMob.put("items", "items:regex:.*");
    }

    /**
     * Guns a zombie may carry (TaCZ), weighted by weight.
     */
    public Map<String, TaczData> taczData = new LinkedHashMap<>();

    {
        taczData.put("ak47", new TaczData("tacz:ak47", "AUTO", 40, 22, 1.0f, 20));
        taczData.put("glock_17", new TaczData("tacz:glock_17", "SEMI", 60, 16, 1.1f, 10));
    }

    public static class TaczData {
        public String id = "";
        public String FireMode = "AUTO";
        public boolean AmmoInBarrel = true;
        public int weight = 40;
        /**
         * Attack radius.
         */
        public int radius = 22;
        public float move_sped = 1.0f;
        public int attadk_speed = 20;

        public TaczData() {
        }

        public TaczData(String id, String fireMode, int weight, int radius, float move_sped, int attadk_speed) {
            this.id = id;
            this.FireMode = fireMode;
            this.weight = weight;
            this.radius = radius;
            this.move_sped = move_sped;
            this.attadk_speed = attadk_speed;
        }
    }

    public static class TargetSelect {
        public String mobId = "minecraft:zombie";
        public String Target = "";

        public TargetSelect() {
        }

        public TargetSelect(String mobId, String target) {
            this.mobId = mobId;
            this.Target = target;
        }
    }

    public static class CommonData_Int {
        public int value;
        public int min_value;
        public int max_value;

        public CommonData_Int() {
        }

        public CommonData_Int(int value, int min_value, int max_value) {
            this.value = value;
            this.min_value = min_value;
            this.max_value = max_value;
        }
    }

    public static class CommonData_Float {
        public float value;
        public float min_value;
        public float max_value;

        public CommonData_Float() {
        }

        public CommonData_Float(float value, float min_value, float max_value) {
            this.value = value;
            this.min_value = min_value;
            this.max_value = max_value;
        }
    }
}
