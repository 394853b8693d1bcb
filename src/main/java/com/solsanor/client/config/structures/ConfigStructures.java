/*
 * Builds one editable configuration layout, registers it with PackerAPI under MASTER_CONFIG, and
 * also offers Gson helpers that turn objects into maps and back. registerAll calls
 * registerMasterConfig, which creates the data build classes to read their default values. It
 * wraps each setting in a StructureEntry through the small e* factories, which add a type tag and
 * metadata such as range, step, options, children or row templates. The entries are placed between
 * startGroup and endGroup calls on a single ConfigStructureBuilder, and the finished structure is
 * built and registered last. The static helpers at the end convert object arrays into index-keyed
 * maps, and those maps back into typed objects or arrays, by going through JSON.
 */
package com.solsanor.client.config.structures;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.client.config.data.Daybuild;
import com.solsanor.client.config.data.Dimensionbuild;
import com.solsanor.client.config.data.DropsBuild;
import com.solsanor.client.config.data.Enablebuild;
import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.client.config.data.LanguageBuild;
import com.solsanor.client.config.data.ScreenBuild;
import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.com.bunkercore.packer.PackerAPI;
import org.com.bunkercore.packer.builder.ConfigStructureBuilder;
import org.com.bunkercore.packer.model.StructureEntry;

/**
 * 配置结构注册中心
 */
public class ConfigStructures {

    /**
     * Identifier passed to defineStructure; the registered structure is found under this value.
     */
    public static final String MASTER_CONFIG = "solsanor_config";

    // --- 静态下拉选项常量 ---
    private static final List<String> SLOT_OPTIONS = List.of("HEAD", "CHEST", "LEGS", "FEET");

    /**
     * Options for the gun template's FireMode field; its default "AUTO" is one of these options.
     */
    private static final List<String> FIRE_MODE_OPTS = List.of("AUTO", "SEMI", "UNKNOWN");

    /**
     * Options for the message eventMode selector; the default selection is the name() of each
     * message's eventMode enum value.
     */
    private static final List<String> EVENT_MODE_OPTS = List.of(
            "BLOOD",
            "NONE",
            "TIME",
            "MSG",
            "METEOR",
            "ACID_RAIN",
            "EARTHQUAKE"
    );

    /**
     * Options for the message time selector; like eventMode, the default is the name() of the
     * message's time enum value.
     */
    private static final List<String> TIME_TYPE_OPTS = List.of(
            "DAY",
            "NIGHT",
            "NONE",
            "EVENT",
            "WARN"
    );

    /**
     * Public entry point; it only registers the master structure, so calling it twice would
     * register the same id again.
     */
    public static void registerAll() {
        registerMasterConfig();
    }

    // ============================================================
    // ==================== 数据规格自动化封装 ======================
    // ============================================================

    private static StructureEntry eBool(String key, String label, boolean def) {
        // Boolean entries carry no metadata, only the key, type tag, label and default.
        return new StructureEntry(key, "boolean", label, def);
    }

    /**
     * Stores min and max as metadata for the editor; the default is not checked against them here.
     */
    private static StructureEntry eInt(String key, String label, int def, int min, int max) {
        return new StructureEntry(key, "int", label, def).putMeta("min", min).putMeta("max", max);
    }

    /**
     * Same as eInt, but with a "long" type tag and long bounds.
     */
    private static StructureEntry eLong(String key, String label, long def, long min, long max) {
        return new StructureEntry(key, "long", label, def).putMeta("min", min).putMeta("max", max);
    }

    private static StructureEntry eFloat(String key, String label, float def, float min, float max) {
        // The step is one hundredth of the range, kept between 0.01 and 1. For 0..1 it is 0.01,
        // for 0.1..10 it is 0.099, and for 0..99999 it is capped at 1.
        float step = Math.max(Math.min((max - min) / 100f, 1f), 0.01f);
        return new StructureEntry(key, "float", label, def)
                .putMeta("min", min).putMeta("max", max).putMeta("step", step);
    }

    private static StructureEntry eDouble(String key, String label, double def, double min, double max) {
        // Same step rule as eFloat in double precision; for a chance field from 0.0 to 1.0 the
        // step is 0.01.
        double step = Math.max(Math.min((max - min) / 100.0, 1), 0.01);
        return new StructureEntry(key, "double", label, def)
                .putMeta("min", min).putMeta("max", max).putMeta("step", step);
    }

    private static StructureEntry eString(String key, String label, String def) {
        // Free-text entry, tagged "string", with no metadata.
        return new StructureEntry(key, "string", label, def);
    }

    private static StructureEntry eItem(String key, String label, String def) {
        // Same shape as eString, but the "item" tag marks the value as an item id such as
        // "minecraft:air".
        return new StructureEntry(key, "item", label, def);
    }

    private static StructureEntry eEntity(String key, String label, String def) {
        // "entity" tag for entity ids; the defaults used below look like "minecraft:zombie".
        return new StructureEntry(key, "entity", label, def);
    }

    private static StructureEntry eEnum(String key, String label, String def, List<String> options) {
        // The options list is stored as "options" metadata; nothing here checks that def is one of
        // the options.
        return new StructureEntry(key, "text_enum", label, def).putMeta("options", options);
    }

    private static StructureEntry eDimension(String key, String label, String def) {
        // "dimension" tag; used for each element of an invasion's dim array.
        return new StructureEntry(key, "dimension", label, def);
    }

    private static StructureEntry eStringList(String key, String label, List<String> def) {
        // Copies def into a new ArrayList, so the entry's default can be changed even when the
        // caller passes an immutable List.of result.
        return new StructureEntry(key, "string_list", label, new ArrayList<>(def));
    }

    private static StructureEntry eCollapsible(String key, String label, List<StructureEntry> children) {
        // The group's own value starts as an empty LinkedHashMap, and its child entries go into
        // the "children" metadata rather than into the value.
        StructureEntry e = new StructureEntry(key, "collapsible_group", label, new LinkedHashMap<>());
        e.putMeta("children", children);
        return e;
    }

    private static StructureEntry eDynamicGroup(String key, String label, String description,
                                               List<StructureEntry> childTemplate, String templateId) {
        // The value starts as an empty row list. Adding and removing rows is always allowed, and a
        // null template becomes an empty list, so "childTemplate" is never null.
        return new StructureEntry(key, "dynamic_group", label, new ArrayList<>())
                .putMeta("description", description)
                .putMeta("templateId", templateId)
                .putMeta("allowAdd", true)
                .putMeta("allowRemove", true)
                .putMeta("childTemplate", childTemplate != null ? childTemplate : new ArrayList<>());
    }

    private static List<StructureEntry> list(StructureEntry... entries) {
        // Wraps Arrays.asList in an ArrayList, so the result can grow, unlike the fixed-size list
        // Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(entries));
    }

    // ============================================================
    // ==================== 主配置注册 ====================
    // ============================================================
    private static void registerMasterConfig() {
        // Each build object is created only to read its field values as the defaults of the
        // entries below.
        ScreenBuild sd = new ScreenBuild();
        Enablebuild ed = new Enablebuild();
        Daybuild dd = new Daybuild();
        CommonBuild cd = new CommonBuild();
        DropsBuild drops = new DropsBuild();
        ArrmorBuild arrmors = new ArrmorBuild();
        Dimensionbuild dim = new Dimensionbuild();
        InvasionBuild inv = new InvasionBuild();
        LanguageBuild lang = new LanguageBuild();

        // Builder that collects every group until build() is called at the end of this method.
        ConfigStructureBuilder b = PackerAPI.getInstance()
                .defineStructure(MASTER_CONFIG, "solsanor")
                .name("末日框架全局配置")
                .description("包含游戏基础、AI行为、战斗参数、灾难与消息的统一配置文件");

        // =============================================================
        // === 1. 界面显示 Screen ===
        // =============================================================
        b.startGroup("界面显示");

        // Keys match the field names read from ScreenBuild, so each entry's default is that
        // field's current value.
        List<StructureEntry> screenEntries = list(
                eBool("showHud", "显示HUD信息", sd.showHud),
                eBool("isShowJoin", "显示加入信息", sd.isShowJoin),
                eBool("isTitleShow", "显示屏幕标题", sd.isTitleShow),
                eInt("joinTime", "Title淡入时间", sd.joinTime, 0, 1000),
                eInt("ShowTime", "Title显示停留时间", sd.ShowTime, 0, 1000),
                eInt("OutTime", "Title淡出时间", sd.OutTime, 0, 1000),
                eBool("TitleNightShow", "显示夜晚标题", sd.TitleNightShow),
                eBool("showParticles", "显示药水粒子效果", sd.showParticles),
                eBool("enable_show_money", "显示经济", sd.enable_show_money)
        );
        // Puts the screen entries into a collapsible section inside the group opened just above.
        b.addCollapsibleGroup("screen_settings", "界面显示设置 (点击展开)", screenEntries);

        // Each startGroup must be closed before the next group starts; the later sections follow
        // the same pairing.
        b.endGroup();

        // =============================================================
        // === 2. 全局模块开关 Enablebuild ===
        // =============================================================
        b.startGroup("全局模块开关");

        // Parallel to entityLabels: index i of each array describes the same switch. The loop
        // takes its length from this array, so a shorter label array would throw
        // ArrayIndexOutOfBoundsException.
        String[] entityKeys = {
                "goal_enable", "target_enable", "follow_enable", "jump_enable", "fly_enable", "entity_climb",
                "break_target_block", "picked_target_container", "spawn_tnt_zombie", "place_block_enable",
                "break_block_enable", "place_tnt_enable", "fishing_enable", "trident_enable", "shield_enable",
                "bow_enable", "sword_enable", "immune_fire", "rebirth_enable", "pearls_enable",
                "immune_sun_enable", "use_potions_enable", "ride_enable", "dispenser_enable", "barker_vehicle_enable",
                "spawn_tacz_enable", "gigantic_enable", "attribute_enable", "equip_enable", "entity_drop_enable",
                "entity_replace_enable", "golden_apple_enable"
        };
        // Labels in the same order as entityKeys; the two arrays must stay the same length when a
        // switch is added.
        String[] entityLabels = {
                "启用基础AI", "目标选中", "追踪", "飞扑跳跃", "幻翼飞行", "实体爬墙",
                "破坏目标方块", "偷取容器物品", "僵尸自爆", "放置方块", "破坏方块", "放置TNT",
                "钓鱼竿", "三叉戟", "盾牌", "弓箭", "使用剑", "免疫营火", "复活机制", "末影珍珠",
                "日照免疫", "使用药水", "堆叠骑乘", "发射器", "打破载具", "持枪AI",
                "巨人生成", "启用属性", "装备生成", "掉落物篡改", "实体替换", "吃金苹果"
        };

        List<StructureEntry> entityEntries = new ArrayList<>();
        for (int i = 0; i < entityKeys.length; i++) {
            // Looks each switch up in ed.Data; a key missing from that map gives a null
            // EnableData.
            Enablebuild.EnableData enableData = ed.Data.get(entityKeys[i]);
            // The key gets the prefix "Data." to point into the Data map. A missing EnableData
            // makes the default true, so a switch absent from Enablebuild shows as enabled.
            entityEntries.add(eBool("Data." + entityKeys[i], entityLabels[i], enableData != null ? enableData.enable : true));
        }
        b.addCollapsibleGroup("entity_switches", "实体 AI 与行为开关 (点击展开)", entityEntries);

        // Second pair of parallel key and label arrays, handled the same way as the entity
        // switches.
        String[] worldKeys = {
                "enable_spawn", "replace_entity", "enable_temp",
                "spawn_meteor_enable", "acid_rain_enable", "earthquake_enable"
        };
        String[] worldLabels = {
                "生成控制", "世界实体替换", "温度控制",
                "陨石生成", "酸雨触发", "地震触发"
        };

        List<StructureEntry> worldEntries = new ArrayList<>();
        for (int i = 0; i < worldKeys.length; i++) {
            Enablebuild.EnableData enableData = ed.Data.get(worldKeys[i]);
            // Same lookup as the entity switches: "Data." prefix, and true when the key is absent.
            worldEntries.add(eBool("Data." + worldKeys[i], worldLabels[i], enableData != null ? enableData.enable : true));
        }
        b.addCollapsibleGroup("world_switches", "世界与环境灾难开关 (点击展开)", worldEntries);

        b.endGroup();
        // =============================================================
        // === 3. 天数阶段 Daybuild ===
        // =============================================================
        b.startGroup("天数阶段设置");

        // Copies the stage names out of the map so they can be sorted.
        String[] dayKeys = dd.data.keySet().toArray(new String[0]);
        // Sorting puts the stages in alphabetical key order, whatever order the map iterates in.
        Arrays.sort(dayKeys);

        List<StructureEntry> dayEntries = new ArrayList<>();
        for (String key : dayKeys) {
            // The key comes from the map's own key set, so the lookup finds an entry.
            Daybuild.DayData dayData = dd.data.get(key);
            // Both the start and end day of a stage are limited to 0..100, a narrower range than
            // the 0..1000 used elsewhere.
            List<StructureEntry> children = list(
                    eInt("day", "生效时间", dayData.day, 0, 100),
                    eInt("endDay", "失效时间", dayData.endDay, 0, 100)
            );
            // Each stage becomes a nested group keyed "data." plus the stage name; its children
            // use the plain names "day" and "endDay".
            dayEntries.add(eCollapsible("data." + key, "阶段: " + key, children));
        }
        b.addCollapsibleGroup("day_stages_list", "天数阶段配置列表 (点击展开)", dayEntries);

        b.endGroup();
        // =============================================================
        // === 4. 全局参数与通用设置 CommonBuild ===
        // =============================================================
        b.startGroup("全局经济与通用参数")
                .addFloat("max_money", "金钱上限", cd.max_money, 0.0f, 9999999.0f)
                .addFloat("default_money", "初始经济", cd.default_money, 0.0f, 9999999.0f)
                .addBoolean("useCurrency", "货币自动使用", cd.useCurrency)

                .addFloat("Limit_Setting", "极限保命扣费比例", cd.Limit_Setting, 0.0f, 1.0f)
                .addFloat("normal_Setting", "正常死亡扣除比例", cd.normal_Setting, 0.0f, 1.0f)
                .addFloat("Limit_min_Setting", "极限保命最低费用", cd.Limit_min_Setting, 0.0f, 100000.0f)

                .addFloat("temperature", "基础环境温度", cd.temperature, -50.0f, 100.0f)
                .addInt("follow_block_scan_interval", "追踪方块扫描间隔(秒)", cd.follow_block_scan_interval, 1, 60)

                .addInt("max_time", "全局数据同步间隔", cd.max_time, -1, 1000)
                .addBoolean("enable_stuck_day", "开启天数滞留", cd.enable_stuck_day)
                .addLong("Retention_interval", "滞留间隔(天)", cd.Retention_interval, 1L, 365L)
                .addFloat("GianSize", "巨人僵尸模型缩放", cd.GianSize, 0.1f, 20.0f);

        // Int and float entries share one section; int entries come first, then float entries.
        List<StructureEntry> numEntries = new ArrayList<>();
        // Unlike the day stages, these keys are not sorted, so they appear in the map's iteration
        // order.
        for (String key : cd.commonData.keySet()) {
            CommonBuild.CommonData_Int cdi = cd.commonData.get(key);
            // The map key is both the path suffix and the label, and each value's own min and max
            // become the entry's bounds.
            numEntries.add(eInt("commonData." + key, key, cdi.value, cdi.min_value, cdi.max_value));
        }
        for (String key : cd.commonFloat.keySet()) {
            CommonBuild.CommonData_Float cdf = cd.commonFloat.get(key);
            // Float entries get the same clamped step rule, based on each entry's own range.
            numEntries.add(eFloat("commonFloat." + key, key, cdf.value, cdf.min_value, cdf.max_value));
        }
        // One collapsible section holds both the "commonData." and "commonFloat." entries.
        b.addCollapsibleGroup("common_numbers", "通用动态数值调整 (点击展开)", numEntries);

        b.endGroup();
        // =============================================================
        // === 5. 实体行为与AI控制 Target / Replace / Behavior ===
        // =============================================================
        b.startGroup("实体行为与AI控制");

        // Template for each new row of the target table: an attacker entity and a target entity,
        // with fixed defaults.
        List<StructureEntry> targetChildTemplate = list(
                eEntity("mobId", "攻击者", "minecraft:zombie"),
                eEntity("Target", "目标", "minecraft:pig")
        );
        // The last argument is the template id stored with the dynamic group.
        b.addDynamicGroup("target_data_list", "AI攻击目标映射表 (点击展开/添加)", "动态添加/删除攻击目标映射", targetChildTemplate, "eod_target_entry");

        // The source is a plain string, not an entity entry, so a value like "minecraft:MONSTER"
        // is not limited to entity ids.
        List<StructureEntry> replaceChildTemplate = list(
                eString("source", "原始实体类型", "minecraft:MONSTER"),
                eEntity("target", "替换为", "minecraft:zombie")
        );
        b.addDynamicGroup("replace_data_list", "实体替换映射配置 (点击展开/添加)", "动态添加/删除实体替换映射", replaceChildTemplate, "eod_replace_entry");

        // Each rule row has a type chosen from three options, plus a free-text name and value.
        List<StructureEntry> behaviorChildTemplate = list(
                eEnum("type", "规则类型", "banlist", List.of("banlist", "FollowBlockBreak", "EquipChestMob")),
                eString("name", "规则名称", ""),
                eString("value", "匹配值", "")
        );
        b.addDynamicGroup("behavior_data_list", "AI黑名单与方块交互规则 (点击展开/添加)", "动态添加/删除AI行为规则", behaviorChildTemplate, "eod_behavior_entry");

        b.endGroup();
        // =============================================================
        // === 6. 枪械配置 TACZ ===
        // =============================================================
        b.startGroup("TACZ 枪械配置");

        // 枪械配置的动态组子模板
        List<StructureEntry> taczChildTemplate = list(
                eString("id", "枪械ID(如ak47)", ""),
                eEnum("FireMode", "射击模式", "AUTO", FIRE_MODE_OPTS),
                eBool("AmmoInBarrel", "需要弹药", true),
                eInt("weight", "生成权重", 40, 0, 100),
                eInt("radius", "攻击半径", 22, 0, 64),
                eFloat("move_sped", "移动速度", 1.0f, 0.1f, 10.0f),
                eInt("attadk_speed", "射击/攻击间隔", 20, 1, 200)
        );

        // Rows start empty; the editor builds each added row from taczChildTemplate.
        b.addDynamicGroup("tacz_data_list", "枪械 AI 配置列表 (点击展开/添加)", "动态添加/删除枪械配置", taczChildTemplate, "eod_tacz_entry");

        b.endGroup();
        // =============================================================
        // === 7. 装备与属性增益 AttributeBuild / ArrmorBuild ===
        // =============================================================
        b.startGroup("装备与属性增益")
                .addInt("ArrmorSpawnMax", "盔甲尝试生成次数", arrmors.ArrmorSpawnMax, 0, 20);

        // Attribute rows keep the gain as a string ("0.45" by default), with a day window and a
        // float cap.
        List<StructureEntry> attrChildTemplate = list(
                eString("id", "属性ID", ""),
                eEntity("EntityID", "目标实体", "minecraft:zombie"),
                eString("value", "属性增益公式", "0.45"),
                eInt("start", "生效天数", 1, 0, 1000),
                eInt("end", "失效天数", 100, 0, 1000),
                eFloat("max", "属性上限", 1.0f, 0.0f, 99999.0f)
        );
        b.addDynamicGroup("attributes_data_list", "动态属性增益配置 (点击展开/添加)", "动态添加/删除属性增益配置", attrChildTemplate, "eod_attribute_entry");

        // Armor rows contain their own dynamic enchantment list, so every added armor row has its
        // own list of enchantment rows.
        List<StructureEntry> armorChildTemplate = list(
                eItem("id", "盔甲物品", "minecraft:air"),
                eDouble("chance", "生成概率", 0.5, 0.0, 1.0),
                eBool("enchanted", "允许附魔", true),
                eEnum("slot", "穿戴槽位", "CHEST", SLOT_OPTIONS),
                eString("tag", "NBT标签", ""),
                eInt("day", "生效天数", 0, 0, 1000),
                eInt("end_day", "失效天数", 1000, 0, 1000),
                eDynamicGroup("enchantes_list", "附魔列表 (展开/添加)", "动态添加/删除附魔",
                        list(eString("id", "附魔ID", ""), eDouble("chance", "附魔概率", 0.0, 0.0, 1.0), eInt("level", "初始等级", 1, 1, 10), eInt("maxLevel", "最大等级", 5, 1, 10)),
                        "eod_armor_enchants")
        );
        // Registers the armor table; the nested enchantment template goes along inside
        // armorChildTemplate.
        b.addDynamicGroup("armor_data_list", "生物装备生成配置 (点击展开/添加)", "动态添加/删除盔甲配置", armorChildTemplate, "eod_armor_entry");

        b.endGroup();
        // =============================================================
        // === 8. 自定义怪物掉落 DropsBuild ===
        // =============================================================
        b.startGroup("自定义生物掉落");

        List<StructureEntry> dropEntries = new ArrayList<>();
        // Drop tables are sorted by key, like the day stages, so their order is alphabetical.
        String[] dropKeys = drops.data.keySet().toArray(new String[0]);
        Arrays.sort(dropKeys);
        for (String key : dropKeys) {
            DropsBuild.DropInfo info = drops.data.get(key);
            List<StructureEntry> children = new ArrayList<>();
            // Turns the entitys array into a list; eStringList copies it again, so the entry never
            // shares the array.
            children.add(eStringList("entitys", "适用实体列表", new ArrayList<>(Arrays.asList(info.entitys))));
            children.add(eInt("day", "生效天数", info.day, 0, 1000));
            children.add(eInt("end", "失效天数", info.end, 0, 1000));

            // A new template list is built on each pass, so the drop tables do not share template
            // objects.
            List<StructureEntry> itemChildTemplate = list(
                    eItem("ItemId", "物品", "minecraft:air"),
                    eInt("weight", "权重", 100, 0, 1000),
                    eInt("min", "最小数量", 1, 0, 64),
                    eInt("max", "最大数量", 3, 0, 64),
                    eDouble("chance", "掉落概率", 0.25, 0.0, 1.0),
                    eString("tag", "NBT标签", "")
            );
            // Each drop table gets a nested, empty item list that is filled from
            // itemChildTemplate.
            children.add(eDynamicGroup("items_list", "掉落物列表 (展开/添加)", "动态添加/删除掉落物", itemChildTemplate, "eod_drops_items"));

            // Nested under "data." plus the drop key; the label is the key after a fixed prefix.
            dropEntries.add(eCollapsible("data." + key, "掉落: " + key, children));
        }
        b.addCollapsibleGroup("drops_list", "生物掉落表列表 (点击展开)", dropEntries);

        b.endGroup();

        // =============================================================
        // === 9. 血月与自然事件 Dimensionbuild ===
        // =============================================================
        b.startGroup("血月与自然事件")
                .addBoolean("enable", "血月启用", dim.enable)
                .addBoolean("chat_show", "血月聊天框广播", dim.chat_show)
                .addBoolean("sleep", "血月允许睡觉", dim.sleep)
                .addFloat("spawn_weight", "血月刷怪倍率", dim.spawn_weight, 0.0f, 10.0f)
                .addInt("spawn_meteor_radius", "陨石生成半径", dim.spawn_meteor_radius, 1, 64)
                .addInt("spawn_meteor_max", "陨石生成上限", dim.spawn_meteor_max, 0, 100)
                .endGroup();

        // =============================================================
        // === 10. 入侵系统 InvasionBuild ===
        // =============================================================
        b.startGroup("入侵系统")
                .addLong("invasion_max_time", "入侵冷却间隔(/24000为1天)", inv.max_time, 0L, 2400000L);

        List<StructureEntry> invasionEntries = new ArrayList<>();
        // Invasion settings are not sorted; they follow the map's iteration order.
        for (String key : inv.invasionSettings.keySet()) {
            InvasionBuild.InvasionSettings is = inv.invasionSettings.get(key);
            List<StructureEntry> children = new ArrayList<>();
            // Dotted keys such as "InvasionCount.min" flatten nested objects into single entries,
            // one per field.
            children.add(eInt("weight", "触发权重", is.weight, 0, 1000));
            children.add(eFloat("probability", "成功概率", is.probability, 0.0f, 1.0f));
            children.add(eInt("InvasionCount.min", "入侵波次-最小", is.InvasionCount.min, 0, 50));
            children.add(eInt("InvasionCount.max", "入侵波次-最大", is.InvasionCount.max, 0, 50));
            children.add(eInt("time_range.min", "触发时间-最小", is.time_range.min, 0, 24000));
            children.add(eInt("time_range.max", "触发时间-最大", is.time_range.max, 0, 24000));

            // One dimension entry per element of the dim array: two dimensions give the keys
            // "dim.0" and "dim.1".
            for (int j = 0; j < is.dim.length; j++) {
                // The label number is j + 1, so the first dimension is labelled 1 while its key
                // ends in 0.
                children.add(eDimension("dim." + j, "触发维度" + (j + 1), is.dim[j]));
            }

            children.add(eInt("maxEntity", "最大实体上限", is.maxEntity, 0, 500));
            children.add(eInt("pos_max", "选点数量", is.pos_max, 0, 50));
            children.add(eInt("pos_range.min", "生成距离-最小", is.pos_range.min, 0, 128));
            children.add(eInt("pos_range.max", "生成距离-最大", is.pos_range.max, 0, 128));
            children.add(eInt("day_", "生效天数", is.day_, 0, 1000));
            children.add(eInt("end_day", "失效天数", is.end_day, 0, 1000));

            // -- 入侵实体配置组 --
            List<StructureEntry> entityChildTemplate = list(
                    eEntity("id", "实体ID", "minecraft:zombie"),
                    eInt("max_count.min", "生成次数-最小", 1, 0, 50),
                    eInt("max_count.max", "生成次数-最大", 3, 0, 50),
                    eString("tag", "NBT标签", ""),
                    eFloat("probability", "生成概率", 1.0f, 0.0f, 1.0f),

                    // -- 入侵药水效果 --
                    eDynamicGroup("effectSetting_list", "药水效果 (展开/添加)", "动态添加/删除药水效果",
                            list(
                                    eString("ef_id", "效果ID", ""),
                                    eInt("level.min", "等级-最小", 1, 0, 10),
                                    eInt("level.max", "等级-最大", 3, 0, 10),
                                    eInt("leftTime.min", "持续时间-最小", 200, 0, 9999),
                                    eInt("leftTime.max", "持续时间-最大", 600, 0, 9999),
                                    eBool("show_ef", "显示粒子", true),
                                    eFloat("probability", "施加概率", 1.0f, 0.0f, 1.0f)
                            ), "eod_invasion_effect"),

                    // -- 入侵装备配置 --
                    eDynamicGroup("arrmorSetting_list", "装备设置 (展开/添加)", "动态添加/删除装备",
                            list(
                                    eItem("arrmor_id", "装备物品", "minecraft:air"),
                                    eEnum("slot", "装备槽位", "chest", List.of("head", "chest", "legs", "feet", "mainhand", "offhand")),
                                    eString("tag", "NBT标签", ""),
                                    eInt("durability", "耐久度", 100, 0, 9999),
                                    eBool("on_drop", "掉落装备", false),
                                    eFloat("probability", "装备概率", 1.0f, 0.0f, 1.0f)
                            ), "eod_invasion_armor"),

                    // -- 入侵属性配置 --
                    eDynamicGroup("attributeSetting_list", "属性设置 (展开/添加)", "动态添加/删除属性",
                            list(
                                    eString("id", "属性ID", ""),
                                    eString("evl", "属性值", "30")
                            ), "eod_invasion_attribute")
            );

            // Every invasion gets its own empty entity list, built from the template made on this
            // pass.
            children.add(eDynamicGroup("entitySetting_list", "实体波次配置 (展开/添加)", "动态添加/删除入侵实体", entityChildTemplate, "eod_invasion_entity"));

            // Here the label is the bare key, with no prefix.
            invasionEntries.add(eCollapsible("invasionSettings." + key, key, children));
        }
        // Adds all invasion groups as one collapsible section of the invasion group.
        b.addCollapsibleGroup("invasion_list", "入侵事件列表 (点击展开)", invasionEntries);
        // Closes the invasion group before the spawn rules start.
        b.endGroup();

        // =============================================================
        // === 11. 刷怪规则控制 ===
        // =============================================================
        b.startGroup("刷怪规则控制");

        // Spawn rule template. The flat "conditions." keys stand for fields of one conditions
        // object, and many int fields start at -1, which is also their lowest allowed value.
        List<StructureEntry> spawnerChildTemplate = list(
                // 实体生成池
                eStringList("mobs", "生成实体列表", new ArrayList<>(List.of("minecraft:zombie"))),
                new StructureEntry("weights", "number_list", "权重列表", new ArrayList<>(List.of(1.0f))),

                // 生成参数
                eFloat("per_second", "每秒生成概率", 0.1f, 0.0f, 1.0f),
                eInt("attempts", "生成尝试次数", 3, 0, 50),
                eInt("min_spawn", "单次最小数量", 1, 0, 50),
                eInt("max_spawn", "单次最大数量", 3, 0, 50),
                eInt("group_distance", "群体分散距离", 4, -1, 32),

                // 平铺 Conditions 条件
                eStringList("conditions.dimensions", "生效维度列表", new ArrayList<>(List.of("minecraft:overworld"))),
                eInt("conditions.min_dist", "水平距离-最小", -1, -1, 256),
                eInt("conditions.max_dist", "水平距离-最大", 64, -1, 256),
                eInt("conditions.vertical_min_dist", "垂直距离-最小", -1, -1, 256),
                eInt("conditions.vertical_max_dist", "垂直距离-最大", 32, -1, 256),
                eInt("conditions.min_day_count", "天数限制-最小", -1, -1, 9999),
                eInt("conditions.max_day_count", "天数限制-最大", -1, -1, 9999),
                eInt("conditions.min_height", "高度限制-最小", -64, -64, 320),
                eInt("conditions.max_height", "高度限制-最大", 320, -64, 320),

                // 光照和环境
                eBool("conditions.check_block_light", "检查方块光照", false),
                eInt("conditions.min_block_light", "方块光照-最小", -1, -1, 16),
                eInt("conditions.max_block_light", "方块光照-最大", -1, -1, 16),
                eBool("conditions.check_sky_light", "检查天空光照", false),
                eInt("conditions.min_sky_light", "天空光照-最小", -1, -1, 16),
                eInt("conditions.max_sky_light", "天空光照-最大", -1, -1, 16),

                // 位置与流体
                eBool("conditions.force_surface", "强制地表生成", false),
                eBool("conditions.in_liquid", "允许液体中", false),
                eBool("conditions.in_water", "允许水中", false),
                eBool("conditions.in_lava", "允许岩浆中", false),
                eBool("conditions.in_air", "允许空中生成", false),
                eBool("conditions.no_restrictions", "无视任何限制", false),

                // 地形与方块
                eBool("conditions.valid_spawn", "检查有效方块表面", false),
                eBool("conditions.sturdy", "检查坚固顶面", false),
                eBool("conditions.is_night", "仅限夜晚", false),

                // 数量限制
                eInt("conditions.max_this", "同类上限", -1, -1, 500),
                eInt("conditions.max_local", "局部上限", -1, -1, 500),
                eInt("conditions.max_total", "全局上限", -1, -1, 9999),
                eInt("conditions.max_hostile", "敌对实体上限", -1, -1, 9999),
                eInt("conditions.max_peaceful", "被动实体上限", -1, -1, 9999),
                eInt("conditions.max_neutral", "中立实体上限", -1, -1, 9999)
        );
        // Spawn rules are only a dynamic table with no preset rows, so the list starts empty.
        b.addDynamicGroup("rules_data_list", "生成规则配置表 (点击展开/添加)", "动态添加/删除刷怪规则", spawnerChildTemplate, "eod_spawner_rule");

        b.endGroup();

        // =============================================================
        // === 12. 消息广播配置 LanguageBuild ===
        // =============================================================
        b.startGroup("消息广播配置");

        List<StructureEntry> langEntries = new ArrayList<>();
        // Messages are added in the map's iteration order, without sorting.
        for (String key : lang.data.keySet()) {
            LanguageBuild.LanguageMsgData lm = lang.data.get(key);
            // Day limits here go down to -1, while other day fields start at 0.
            List<StructureEntry> children = list(
                    eInt("day", "生效天数", lm.day, -1, 1000),
                    eInt("endDay", "失效天数", lm.endDay, -1, 1000),
                    eString("msg", "消息 Key / 文本", lm.msg),
                    eEnum("eventMode", "触发事件类型", lm.eventMode.name(), EVENT_MODE_OPTS),
                    eEnum("time", "触发时间节点", lm.time.name(), TIME_TYPE_OPTS),
                    eStringList("pre", "前置条件列表", List.of(lm.pre)),
                    eInt("weight", "权重", lm.weight, 0, 1000)
            );
            // Each message becomes a nested group keyed "data." plus the message key and labelled
            // with the bare key.
            langEntries.add(eCollapsible("data." + key, key, children));
        }
        b.addCollapsibleGroup("lang_data_list", "广播消息配置列表 (点击展开)", langEntries);

        // Closes the last group; the builder is then built and registered in one statement.
        b.endGroup();

        // ============ 最终构建注册 ============
        PackerAPI.getInstance().registerStructure(b.build());
    }

    /**
     * One shared Gson instance with default settings, used by all the conversion helpers below.
     */
    private static final Gson GSON = new Gson();

    /**
     * 将对象数组按下标转换为键值映射 (经 Gson 序列化)
     */
    public static Map<String, Object> pojoArrayToMap(Object[] array) {
        // A LinkedHashMap keeps the keys "0", "1", … in array order, which fromMapArray later
        // relies on.
        Map<String, Object> map = new LinkedHashMap<>();
        // A null array gives an empty map, not null.
        if (array == null) return map;
        for (int i = 0; i < array.length; i++) {
            // Serializing to JSON and parsing back as a Map gives a plain nested map of the
            // object's fields. Under Gson's default handling, numbers come back as Double. A null
            // element is stored as a null value.
            map.put(String.valueOf(i), GSON.fromJson(GSON.toJson(array[i]), Map.class));
        }
        return map;
    }

    /**
     * 强转转换方法
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> castMap(Object raw) {
        // Any other input, null included, gives a new empty map that is not linked to the caller's
        // data, so writes to it go nowhere.
        if (raw instanceof Map) return (Map<String, Object>) raw;
        return new LinkedHashMap<>();
    }

    public static <T> T fromMap(Object raw, Class<T> clazz) {
        // Converts raw, usually a map from pojoArrayToMap or castMap, into clazz by writing JSON
        // and reading it back. A null raw gives null, because Gson writes it as the JSON literal
        // null.
        return GSON.fromJson(GSON.toJson(raw), clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] fromMapArray(Object raw, Class<T> clazz) {
        // Input that is not a map, null included, gives a zero-length array of clazz rather than
        // null.
        if (!(raw instanceof Map)) return (T[]) Array.newInstance(clazz, 0);
        Map<String, Object> map = (Map<String, Object>) raw;
        // The array is sized from map.size(), so every value fills exactly one slot.
        T[] result = (T[]) Array.newInstance(clazz, map.size());
        int i = 0;
        // Keys are ignored and values are placed in map iteration order. With a LinkedHashMap from
        // pojoArrayToMap, {"0": a, "1": b} becomes [a, b].
        for (Object val : map.values()) {
            // Each value makes the same JSON round trip as fromMap, so a null value leaves a null
            // slot.
            result[i++] = GSON.fromJson(GSON.toJson(val), clazz);
        }
        return result;
    }
}
