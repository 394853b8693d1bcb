/*
 * Builds, writes and loads a JSON5 file of staged zombie spawn rules kept in a rules subfolder of
 * a given config directory. loadAllRules is the entry point: it asks initializeDefaultConfig for
 * the file path, which creates missing folders and, when the file is absent, has
 * createDefaultConfig assemble five rule objects and save them through JSon5Tool. Each rule object
 * pairs one rule builder with one conditions builder. The directory and file name are then handed
 * to SpawnerRuleLoader. Its LOADED_RULES collection, together with the static isInitialized flag,
 * decides whether later calls do any work, while regenerateConfig bypasses both, moves any
 * existing file to a numbered backup and writes the defaults again.
 */
package com.solsanor.event.functional.spawer;

import com.solsanor.utils.tools.JSon5Tool;

import java.io.File;

import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.JsonArray;
import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.JsonObject;
import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.JsonPrimitive;

import org.slf4j.Logger;

/**
 * All members are static, so every caller in the process shares one initialization flag and one
 * view of the rules file location.
 */
public class SpawnerConfigManager {

    /**
     * Used for creation, regeneration and getConfigFilename alike; backup names are formed by
     * appending .backup and an optional number to it.
     */
    private static final String DEFAULT_CONFIG_FILENAME = "spawner_rules.json5";
    /**
     * Created inside the caller's config path; every method here places the rules file in this
     * subfolder, never directly in configPath.
     */
    private static final String RULES_SUBDIR = "rules";
    /**
     * Set to true at the end of the first full pass of initializeDefaultConfig and never reset in
     * this class, so later calls skip all directory and file checks.
     */
    private static boolean isInitialized = false;

    /**
     * 初始化默认配置文件（只在首次调用时生成）
     */
    public static File initializeDefaultConfig(String configPath, Logger logger) {
        // After the first pass the method only rebuilds the path from the configPath passed now;
        // it neither creates folders nor checks that the file still exists, so a file deleted
        // later is not recreated here and loadAllRules must check existence itself.
        if (isInitialized) {
            File configDir = new File(configPath, RULES_SUBDIR);
            return new File(configDir, DEFAULT_CONFIG_FILENAME);
        }

        File configDir = new File(configPath);
        // Creates the whole parent chain of configPath when missing; the boolean result of mkdirs
        // is not checked at this step.
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        File rulesDir = new File(configDir, RULES_SUBDIR);
        // mkdirs returns false when it could not create the folder, so the debug message is logged
        // only after a successful creation inside this branch.
        if (!rulesDir.exists()) {
            boolean created = rulesDir.mkdirs();
            if (created) {
                logger.debug("创建了规则目录: {}", rulesDir.getAbsolutePath());
            }
        }

        File configFile = new File(rulesDir, DEFAULT_CONFIG_FILENAME);
        // An existing file is never overwritten here, so edits made to the rules file survive
        // restarts; only a missing file is filled with the defaults.
        if (!configFile.exists()) {
            createDefaultConfig(configFile, logger);
        }

        // The flag is set whenever this point is reached, without re-checking that the file now
        // exists.
        isInitialized = true;
        return configFile;
    }

    /**
     * 创建默认配置文件
     */
    private static void createDefaultConfig(File configFile, Logger logger) {
        JsonObject root = new JsonObject();
        root.setComment("", """
            僵尸生成规则配置文件
            ========================================
            新手阶段 (1-7天):
            - 白天无僵尸
            - 夜晚少量僵尸
            
            亮度限制:
            - 僵尸只在黑暗处生成（亮度≤7）
            - 血月期间无视亮度限制
            
            配置说明:
            - per_second: 每秒生成概率 (0.0-1.0)
            - min_spawn/max_spawn: 每次生成的数量范围
            - max_local: 局部区域僵尸限制
            - max_hostile: 敌对生物总数限制
            - max_total: 所有生物总数限制
            ========================================""");


        // 新手阶段规则一: 夜晚僵尸生成
        root.put("beginner_zombie_stage1", createBeginnerZombieNightRule());
        // Key names and builder names are offset by one: stage2 to stage5 take
        // createBeginnerZombieRule1 to Rule4, and each of those uses the conditions builder
        // numbered one higher, so stage N always pairs with createBeginnerConditionsN.
        root.put("beginner_zombie_stage2", createBeginnerZombieRule1());
        root.put("beginner_zombie_stage3", createBeginnerZombieRule2());
        root.put("beginner_zombie_stage4", createBeginnerZombieRule3());
        root.put("beginner_zombie_stage5", createBeginnerZombieRule4());


        // The whole tree, including the comment text attached through setComment, is written in a
        // single saveToFile call with the five stage keys directly under the root.
        JSon5Tool.saveToFile(root, configFile, logger);
        logger.info("创建了僵尸生成规则配置文件: {}", configFile.getAbsolutePath());
    }

    /**
     * 1-7天 夜晚僵尸
     */
    private static JsonObject createBeginnerZombieNightRule() {
        // Day 0–7 rule; every rule builder writes the same eight keys (mobs, weights, per_second,
        // attempts, min_spawn, max_spawn, group_distance, conditions), and only numbers and nested
        // conditions differ, so a new key must be added to all five builders to appear in every
        // stage.
        JsonObject rule = new JsonObject();
        rule.setComment("", """
            新手阶段 - 夜晚僵尸 (1-7天)
            白天无僵尸，夜晚少量僵尸在黑暗中生成
            让玩家感受到夜晚的危险性，但压力不大""");

        // Stored as one string rather than an array; every stage writes the same mob id.
        rule.put("mobs", new JsonPrimitive("minecraft:zombie"));
        rule.setComment("mobs", "要生成的生物：普通僵尸");

        rule.put("weights", new JsonPrimitive(1.0f));
        rule.setComment("weights", "生成权重：1.0");

        // per_second rises across the stages as 0.03, 0.25, 0.35, 0.50 and 0.75; the file header
        // written by createDefaultConfig gives its range as 0.0 to 1.0, so raised values belong
        // inside it.
        rule.put("per_second", new JsonPrimitive(0.03f));
        rule.setComment("per_second", """
            夜晚少量生成，给新手玩家适应时间
            相比原版略有降低，避免给新手太大压力""");

        // attempts is 4 in the first three stages, then 8 and 10.
        rule.put("attempts", new JsonPrimitive(4));
        rule.setComment("attempts", "夜晚尝试次数增加，提高生成成功率");

        // The defaults keep min_spawn at or below max_spawn in every stage: 1–3, 2–4, 4–7, 10–15
        // and 15–20.
        rule.put("min_spawn", new JsonPrimitive(1));
        rule.setComment("min_spawn", "每次生成最少1只僵尸");

        rule.put("max_spawn", new JsonPrimitive(3));
        rule.setComment("max_spawn", """
            减少夜晚压力
            每次生成最多3只僵尸""");

        // group_distance is 8 in the first two stages, then 11, then 16 for the last two.
        rule.put("group_distance", new JsonPrimitive(8));
        rule.setComment("group_distance", "夜晚僵尸生成更集中");

        // Each rule receives a freshly built conditions object, so no nested JsonObject is shared
        // between stages and editing one stage's tree cannot change another's.
        rule.put("conditions", createBeginnerConditions1());
        return rule;
    }

    /**
     * 8-30天 初期阶段 夜晚僵尸
     */
    private static JsonObject createBeginnerZombieRule1() {
        // Day 8–30 rule: per_second goes from 0.03 to 0.25 and the spawn range from 1–3 to 2–4;
        // mobs, weights, attempts and group_distance match the first stage.
        JsonObject rule = new JsonObject();
        rule.setComment("", """
            初期阶段 - 夜晚僵尸 (8-30天)
            白天无僵尸，夜晚少量僵尸在黑暗中生成
            让玩家感受到夜晚的危险性，但压力不大""");

        rule.put("mobs", new JsonPrimitive("minecraft:zombie"));
        rule.setComment("mobs", "要生成的生物：普通僵尸");

        rule.put("weights", new JsonPrimitive(1.0f));
        rule.setComment("weights", "生成权重：1.0");

        rule.put("per_second", new JsonPrimitive(0.25f));
        rule.setComment("per_second", """
            夜晚少量生成，给新手玩家适应时间
            相比原版略有降低，避免给新手太大压力""");

        rule.put("attempts", new JsonPrimitive(4));
        rule.setComment("attempts", "夜晚尝试次数增加，提高生成成功率");

        rule.put("min_spawn", new JsonPrimitive(2));
        rule.setComment("min_spawn", "每次生成最少1只僵尸");

        rule.put("max_spawn", new JsonPrimitive(4));
        rule.setComment("max_spawn", """
            减少夜晚压力
            每次生成最多3只僵尸""");

        rule.put("group_distance", new JsonPrimitive(8));
        rule.setComment("group_distance", "夜晚僵尸生成更集中");

        // Pairs with createBeginnerConditions2, whose day_count covers 8 to 30.
        rule.put("conditions", createBeginnerConditions2());
        return rule;
    }
    /**
     * 31-60天 初期进阶
     */
    private static JsonObject createBeginnerZombieRule2() {
        // Day 31–60 rule: per_second 0.35, spawns 4 to 7 and group_distance widened to 11; its
        // conditions set no_restrictions to true and turn the sky light check off.
        JsonObject rule = new JsonObject();
        rule.setComment("", """
            初期进阶 (31-60天)
            白天与夜晚均生成僵尸""");

        rule.put("mobs", new JsonPrimitive("minecraft:zombie"));
        rule.setComment("mobs", "要生成的生物：普通僵尸");

        rule.put("weights", new JsonPrimitive(1.0f));
        rule.setComment("weights", "生成权重：1.0");

        rule.put("per_second", new JsonPrimitive(0.35f));
        rule.setComment("per_second", """
            夜晚少量生成，给新手玩家适应时间
            相比原版略有降低，避免给新手太大压力""");

        rule.put("attempts", new JsonPrimitive(4));
        rule.setComment("attempts", "夜晚尝试次数增加，提高生成成功率");

        rule.put("min_spawn", new JsonPrimitive(4));
        rule.setComment("min_spawn", "每次生成最少1只僵尸");

        rule.put("max_spawn", new JsonPrimitive(7));
        rule.setComment("max_spawn", """
            减少夜晚压力
            每次生成最多3只僵尸""");

        rule.put("group_distance", new JsonPrimitive(11));
        rule.setComment("group_distance", "夜晚僵尸生成更集中");

        rule.put("conditions", createBeginnerConditions3());
        return rule;
    }
    /**
     * 61-80天 中期阶段
     */
    private static JsonObject createBeginnerZombieRule3() {
        // Day 61–80 rule: attempts doubles from 4 to 8, the spawn range jumps to 10–15 and
        // group_distance reaches 16.
        JsonObject rule = new JsonObject();
        rule.setComment("", "中期阶段 (61-80天)\n");

        rule.put("mobs", new JsonPrimitive("minecraft:zombie"));
        rule.setComment("mobs", "要生成的生物：普通僵尸");

        rule.put("weights", new JsonPrimitive(1.0f));
        rule.setComment("weights", "生成权重：1.0");

        rule.put("per_second", new JsonPrimitive(0.50f));
        rule.setComment("per_second", """
            夜晚少量生成，给新手玩家适应时间
            相比原版略有降低，避免给新手太大压力""");

        rule.put("attempts", new JsonPrimitive(8));
        rule.setComment("attempts", "夜晚尝试次数增加，提高生成成功率");

        rule.put("min_spawn", new JsonPrimitive(10));
        rule.setComment("min_spawn", "每次生成最少1只僵尸");

        rule.put("max_spawn", new JsonPrimitive(15));
        rule.setComment("max_spawn", """
            减少夜晚压力
            每次生成最多3只僵尸""");

        rule.put("group_distance", new JsonPrimitive(16));
        rule.setComment("group_distance", "夜晚僵尸生成更集中");

        rule.put("conditions", createBeginnerConditions4());
        return rule;
    }

    /**
     * 81-100天 后期阶段
     */
    private static JsonObject createBeginnerZombieRule4() {
        // Day 81–100 rule and the last stage written: per_second 0.75, attempts 10, spawns 15–20,
        // group_distance 16; no default day_count range goes past 100.
        JsonObject rule = new JsonObject();
        rule.setComment("", "后期阶段 (81-100天)\n");

        rule.put("mobs", new JsonPrimitive("minecraft:zombie"));
        rule.setComment("mobs", "要生成的生物：普通僵尸");

        rule.put("weights", new JsonPrimitive(1.0f));
        rule.setComment("weights", "生成权重：1.0");

        rule.put("per_second", new JsonPrimitive(0.75f));
        rule.setComment("per_second", """
            夜晚少量生成，给新手玩家适应时间
            相比原版略有降低，避免给新手太大压力""");

        rule.put("attempts", new JsonPrimitive(10));
        rule.setComment("attempts", "夜晚尝试次数增加，提高生成成功率");

        rule.put("min_spawn", new JsonPrimitive(15));
        rule.setComment("min_spawn", "每次生成最少1只僵尸");

        rule.put("max_spawn", new JsonPrimitive(20));
        rule.setComment("max_spawn", """
            减少夜晚压力
            每次生成最多3只僵尸""");

        rule.put("group_distance", new JsonPrimitive(16));
        rule.setComment("group_distance", "夜晚僵尸生成更集中");

        rule.put("conditions", createBeginnerConditions5());
        return rule;
    }

    /**
     * 新手阶段条件 - 严格限制
     */
    private static JsonObject createBeginnerConditions1() {
        // Every conditions builder writes the same nine keys: dimensions, day_count,
        // no_restrictions, valid_spawn, light, max_local, max_total, distance and height; stages 1
        // and 2 keep no_restrictions false and a sky light window of 6 to 14, while stages 3 to 5
        // set it true and disable the sky check.
        JsonObject conditions = new JsonObject();
        conditions.setComment("", "新手阶段夜晚生成条件 - 1-7天");

        // 维度限制
        JsonArray dimensions = new JsonArray();
        // Only the overworld id is listed; further dimension ids can be appended to this JsonArray
        // the same way.
        dimensions.add(new JsonPrimitive("minecraft:overworld"));
        conditions.put("dimensions", dimensions);
        conditions.setComment("dimensions", "生效的维度列表");

        // 天数限制 - 第1-7天
        JsonObject dayCount = new JsonObject();
        // The day ranges across the five stages are 0–7, 8–30, 31–60, 61–80 and 81–100. Keep min
        // no greater than max when editing.
        dayCount.put("min", new JsonPrimitive(0));
        dayCount.put("max", new JsonPrimitive(7));
        conditions.put("day_count", dayCount);
        conditions.setComment("day_count", "天数相关控制");


        conditions.put("no_restrictions", new JsonPrimitive(false));
        conditions.setComment("no_restrictions", "是否无视forge生成检查和亮度检查包含世界和方块亮度");


        // 位置有效性 - 严格检查
        conditions.put("valid_spawn", new JsonPrimitive(true));
        conditions.setComment("valid_spawn", "位置生成有效性检查");

        // 亮度限制 - 新手阶段要求严格
        JsonObject light = new JsonObject();
        light.setComment("", """
            新手阶段夜晚亮度限制 - 检查方块和天空亮度""");
        // 方块亮度要求
        JsonObject blockLight = new JsonObject();
        // block_light 0 to 7 is written identically in all five stages; only sky_light changes
        // between the two groups of stages.
        blockLight.put("min", new JsonPrimitive(0));
        blockLight.put("max", new JsonPrimitive(7));
        light.put("block_light", blockLight);
        light.setComment("block_light", "[0~7:最小级别亮度] [7~15:最大级别亮度] 范围:0~15,只允许僵尸在最小值与最大值的亮度范围内生成");

        // 天空亮度要求
        JsonObject skyLight = new JsonObject();
        // Sky light bounds 6 to 14 lie inside the 0–15 range stated in the comment string below;
        // the later stages widen them to the full 0–15.
        skyLight.put("min", new JsonPrimitive(6));
        skyLight.put("max", new JsonPrimitive(14));
        light.put("sky_light", skyLight);
        light.setComment("sky_light", "[5~15:夜晚] [1~4:白天] 范围:0~15");
        conditions.put("light", light);

        // 实体数量限制 - 较低
        conditions.put("max_local", new JsonPrimitive(25));
        // Per stage, max_local and max_total are 25/80, 60/120, 80/150, 200/250 and 200/300; in
        // each default max_local stays below max_total.
        conditions.setComment("max_local", "局部区域实体上限");

        conditions.put("max_total", new JsonPrimitive(80));
        conditions.setComment("max_total", "此生成器的总实体上限[这里不计入原版或其他模组生成器限制仅仅作为本模组生成器限制]");
        // 距离限制
        JsonObject distance = new JsonObject();
        // distance 24 to 120 and height -64 to 256 are identical in every stage, so only rates,
        // counts, caps and light checks vary.
        distance.put("min", new JsonPrimitive(24));
        distance.put("max", new JsonPrimitive(120));
        conditions.put("distance", distance);
        conditions.setComment("distance", "距离");

        // height is the only condition written without a comment string beside it.
        JsonObject height = new JsonObject();
        height.put("min", new JsonPrimitive(-64));
        height.put("max", new JsonPrimitive(256));
        conditions.put("height", height);

        return conditions;
    }

    /**
     * 初期阶段条件 - 相对宽松
     */
    private static JsonObject createBeginnerConditions2() {
        // Differs from the stage 1 conditions only in day_count 8–30, max_local 60 and max_total
        // 120; every other value, including the sky light window, is the same.
        JsonObject conditions = new JsonObject();
        conditions.setComment("", "初期阶段夜晚生成条件 - 8-30天");

        // 维度限制
        JsonArray dimensions = new JsonArray();
        dimensions.add(new JsonPrimitive("minecraft:overworld"));
        conditions.put("dimensions", dimensions);
        conditions.setComment("dimensions", "生效的维度列表");

        // 天数限制 - 第8-30天
        JsonObject dayCount = new JsonObject();
        dayCount.put("min", new JsonPrimitive(8));
        dayCount.put("max", new JsonPrimitive(30));
        conditions.put("day_count", dayCount);
        conditions.setComment("day_count", "天数相关控制");

        conditions.put("no_restrictions", new JsonPrimitive(false));
        conditions.setComment("no_restrictions", "是否无视forge生成检查和亮度检查包含世界和方块亮度");


        // 位置有效性 - 严格检查
        conditions.put("valid_spawn", new JsonPrimitive(true));
        conditions.setComment("valid_spawn", "位置生成有效性检查");

        // 亮度限制 - 检查方块和天空亮度
        JsonObject light = new JsonObject();
        light.setComment("", """
            新手阶段夜晚亮度限制 - 检查方块和天空亮度""");
        // 方块亮度要求
        JsonObject blockLight = new JsonObject();
        blockLight.put("min", new JsonPrimitive(0));
        blockLight.put("max", new JsonPrimitive(7));
        light.put("block_light", blockLight);
        light.setComment("block_light", "[0~7:最小级别亮度] [7~15:最大级别亮度] 范围:0~15,只允许僵尸在最小值与最大值的亮度范围内生成");

        // 天空亮度要求
        JsonObject skyLight = new JsonObject();
        skyLight.put("min", new JsonPrimitive(6));
        skyLight.put("max", new JsonPrimitive(14));
        light.put("sky_light", skyLight);
        light.setComment("sky_light", "[5~15:夜晚] [1~4:白天] 范围:0~15");
        conditions.put("light", light);

        // 实体数量限制
        conditions.put("max_local", new JsonPrimitive(60));
        conditions.setComment("max_local", "局部区域实体上限");

        conditions.put("max_total", new JsonPrimitive(120));
        conditions.setComment("max_total", "此生成器的总实体上限[这里不计入原版或其他模组生成器限制仅仅作为本模组生成器限制]");

        // 距离限制
        JsonObject distance = new JsonObject();
        distance.put("min", new JsonPrimitive(24));
        distance.put("max", new JsonPrimitive(120));
        conditions.put("distance", distance);
        conditions.setComment("distance", "距离");

        JsonObject height = new JsonObject();
        height.put("min", new JsonPrimitive(-64));
        height.put("max", new JsonPrimitive(256));
        conditions.put("height", height);

        return conditions;
    }

    /**
     * 中期阶段条件
     */
    private static JsonObject createBeginnerConditions3() {
        // First conditions object with no_restrictions true; its sky_light gains the
        // check_sky_light key set to false with bounds 0–15, and the caps rise to 80 local and 150
        // total.
        JsonObject conditions = new JsonObject();
        conditions.setComment("", "中期阶段夜晚生成条件 - 31-60天");

        // 维度限制
        JsonArray dimensions = new JsonArray();
        dimensions.add(new JsonPrimitive("minecraft:overworld"));
        conditions.put("dimensions", dimensions);
        conditions.setComment("dimensions", "生效的维度列表");

        // 天数限制 - 第31-60天
        JsonObject dayCount = new JsonObject();
        dayCount.put("min", new JsonPrimitive(31));
        dayCount.put("max", new JsonPrimitive(60));
        conditions.put("day_count", dayCount);
        conditions.setComment("day_count", "天数相关控制");

        conditions.put("no_restrictions", new JsonPrimitive(true));
        conditions.setComment("no_restrictions", "是否无视forge生成检查和亮度检查包含世界和方块亮度");


        // 位置有效性
        conditions.put("valid_spawn", new JsonPrimitive(true));
        conditions.setComment("valid_spawn", "位置生成有效性检查");

        // 亮度限制 - 只检查方块亮度
        JsonObject light = new JsonObject();
        light.setComment("", """
            初期阶段限制解除 - 仅检查方块亮度""");
        // 方块亮度要求
        JsonObject blockLight = new JsonObject();
        blockLight.put("min", new JsonPrimitive(0));
        blockLight.put("max", new JsonPrimitive(7));
        light.put("block_light", blockLight);
        light.setComment("block_light", "[0~7:最小级别亮度] [7~15:最大级别亮度] 范围:0~15,只允许僵尸在最小值与最大值的亮度范围内生成");

        // 天空亮度要求
        JsonObject skyLight = new JsonObject();
        skyLight.put("min", new JsonPrimitive(0));
        skyLight.put("max", new JsonPrimitive(15));
        // check_sky_light appears only in the stage 3 to 5 conditions; stages 1 and 2 omit the key
        // rather than setting it to true.
        skyLight.put("check_sky_light", new JsonPrimitive(false));
        skyLight.setComment("check_sky_light", "是否应该检查天空光照");
        light.put("sky_light", skyLight);
        light.setComment("sky_light", "[5~15:夜晚] [1~4:白天] 范围:0~15");
        conditions.put("light", light);

        conditions.put("max_local", new JsonPrimitive(80));
        conditions.setComment("max_local", "局部区域实体上限");

        conditions.put("max_total", new JsonPrimitive(150));
        conditions.setComment("max_total", "此生成器的总实体上限[这里不计入原版或其他模组生成器限制仅仅作为本模组生成器限制]");

        // 距离限制
        JsonObject distance = new JsonObject();
        distance.put("min", new JsonPrimitive(24));
        distance.put("max", new JsonPrimitive(120));
        conditions.put("distance", distance);
        conditions.setComment("distance", "距离");

        JsonObject height = new JsonObject();
        height.put("min", new JsonPrimitive(-64));
        height.put("max", new JsonPrimitive(256));
        conditions.put("height", height);

        return conditions;
    }

    /**
     * Day 61–80 conditions, identical to stage 3 except for day_count and caps of 200 local and
     * 250 total.
     */
    private static JsonObject createBeginnerConditions4() {
        JsonObject conditions = new JsonObject();
        conditions.setComment("", "中期阶段夜晚生成条件 - 61-80天");

        // 维度限制
        JsonArray dimensions = new JsonArray();
        dimensions.add(new JsonPrimitive("minecraft:overworld"));
        conditions.put("dimensions", dimensions);
        conditions.setComment("dimensions", "生效的维度列表");

        // 天数限制 - 第61-80天
        JsonObject dayCount = new JsonObject();
        dayCount.put("min", new JsonPrimitive(61));
        dayCount.put("max", new JsonPrimitive(80));
        conditions.put("day_count", dayCount);
        conditions.setComment("day_count", "天数相关控制");

        conditions.put("no_restrictions", new JsonPrimitive(true));
        conditions.setComment("no_restrictions", "是否无视forge生成检查和亮度检查包含世界和方块亮度");


        // 位置有效性
        conditions.put("valid_spawn", new JsonPrimitive(true));
        conditions.setComment("valid_spawn", "位置生成有效性检查");

        // 亮度限制 - 只检查方块亮度
        JsonObject light = new JsonObject();
        light.setComment("", """
            初期阶段限制解除 - 仅检查方块亮度""");
        // 方块亮度要求
        JsonObject blockLight = new JsonObject();
        blockLight.put("min", new JsonPrimitive(0));
        blockLight.put("max", new JsonPrimitive(7));
        light.put("block_light", blockLight);
        light.setComment("block_light", "[0~7:最小级别亮度] [7~15:最大级别亮度] 范围:0~15,只允许僵尸在最小值与最大值的亮度范围内生成");

        // 天空亮度要求
        JsonObject skyLight = new JsonObject();
        skyLight.put("min", new JsonPrimitive(0));
        skyLight.put("max", new JsonPrimitive(15));
        skyLight.put("check_sky_light", new JsonPrimitive(false));
        skyLight.setComment("check_sky_light", "是否应该检查天空光照");
        light.put("sky_light", skyLight);
        light.setComment("sky_light", "[5~15:夜晚] [1~4:白天] 范围:0~15");
        conditions.put("light", light);

        conditions.put("max_local", new JsonPrimitive(200));
        conditions.setComment("max_local", "局部区域实体上限");

        conditions.put("max_total", new JsonPrimitive(250));
        conditions.setComment("max_total", "此生成器的总实体上限[这里不计入原版或其他模组生成器限制仅仅作为本模组生成器限制]");

        // 距离限制
        JsonObject distance = new JsonObject();
        distance.put("min", new JsonPrimitive(24));
        distance.put("max", new JsonPrimitive(120));
        conditions.put("distance", distance);
        conditions.setComment("distance", "距离");

        JsonObject height = new JsonObject();
        height.put("min", new JsonPrimitive(-64));
        height.put("max", new JsonPrimitive(256));
        conditions.put("height", height);

        return conditions;
    }

    /**
     * Day 81–100 conditions, the same as stage 4 apart from day_count and max_total raised to 300;
     * max_local stays at 200.
     */
    private static JsonObject createBeginnerConditions5() {
        JsonObject conditions = new JsonObject();
        conditions.setComment("", "中期阶段夜晚生成条件 - 81-100天");

        // 维度限制
        JsonArray dimensions = new JsonArray();
        dimensions.add(new JsonPrimitive("minecraft:overworld"));
        conditions.put("dimensions", dimensions);
        conditions.setComment("dimensions", "生效的维度列表");

        // 天数限制 - 第81-100天
        JsonObject dayCount = new JsonObject();
        dayCount.put("min", new JsonPrimitive(81));
        dayCount.put("max", new JsonPrimitive(100));
        conditions.put("day_count", dayCount);
        conditions.setComment("day_count", "天数相关控制");

        conditions.put("no_restrictions", new JsonPrimitive(true));
        conditions.setComment("no_restrictions", "是否无视forge生成检查和亮度检查包含世界和方块亮度");


        // 位置有效性
        conditions.put("valid_spawn", new JsonPrimitive(true));
        conditions.setComment("valid_spawn", "位置生成有效性检查");

        // 亮度限制 - 只检查方块亮度
        JsonObject light = new JsonObject();
        light.setComment("", """
            初期阶段限制解除 - 仅检查方块亮度""");
        // 方块亮度要求
        JsonObject blockLight = new JsonObject();
        blockLight.put("min", new JsonPrimitive(0));
        blockLight.put("max", new JsonPrimitive(7));
        light.put("block_light", blockLight);
        light.setComment("block_light", "[0~7:最小级别亮度] [7~15:最大级别亮度] 范围:0~15,只允许僵尸在最小值与最大值的亮度范围内生成");

        // 天空亮度要求
        JsonObject skyLight = new JsonObject();
        skyLight.put("min", new JsonPrimitive(0));
        skyLight.put("max", new JsonPrimitive(15));
        skyLight.put("check_sky_light", new JsonPrimitive(false));
        skyLight.setComment("check_sky_light", "是否应该检查天空光照");
        light.put("sky_light", skyLight);
        light.setComment("sky_light", "[5~15:夜晚] [1~4:白天] 范围:0~15");
        conditions.put("light", light);

        conditions.put("max_local", new JsonPrimitive(200));
        conditions.setComment("max_local", "局部区域实体上限");

        conditions.put("max_total", new JsonPrimitive(300));
        conditions.setComment("max_total", "此生成器的总实体上限[这里不计入原版或其他模组生成器限制仅仅作为本模组生成器限制]");

        // 距离限制
        JsonObject distance = new JsonObject();
        distance.put("min", new JsonPrimitive(24));
        distance.put("max", new JsonPrimitive(120));
        conditions.put("distance", distance);
        conditions.setComment("distance", "距离");

        JsonObject height = new JsonObject();
        height.put("min", new JsonPrimitive(-64));
        height.put("max", new JsonPrimitive(256));
        conditions.put("height", height);

        return conditions;
    }

    /**
     * 加载所有规则文件（只加载一次）
     */
    public static void loadAllRules(String configPath, Logger logger) {
        // A non-empty LOADED_RULES is the only guard, so a previous load that produced no rules
        // lets the next call try again from the start, and a file rewritten by regenerateConfig is
        // not read while rules stay loaded.
        if (!SpawnerRuleLoader.LOADED_RULES.isEmpty()) {
            logger.debug("规则已加载，跳过重复加载");
            return;
        }

        try {
            // May create folders and the default file as a side effect; on calls after the first
            // it only returns the path.
            File configFile = initializeDefaultConfig(configPath, logger);
            File configDir = configFile.getParentFile();
            String configDirPath = configDir.getAbsolutePath();

            // Needed because initializeDefaultConfig returns the path without a final existence
            // check, for instance when the file was removed after the first call.
            if (!configFile.exists()) {
                logger.error("配置文件不存在: {}", configFile.getAbsolutePath());
                return;
            }

            // A file that exists but cannot be read is reported and skipped, leaving LOADED_RULES
            // as empty as it was on entry so a later call tries again.
            if (!configFile.canRead()) {
                logger.error("配置文件不可读: {}", configFile.getAbsolutePath());
                return;
            }

            // The loader receives the rules directory and the bare file name separately, not the
            // full path.
            SpawnerRuleLoader.loadRulesFromJson(configDirPath, configFile.getName(), logger);
            logger.info("成功从 {} 加载了生成规则", configFile.getAbsolutePath());

        } catch (Exception e) {
            // Any exception from initialization or loading is logged and not rethrown, so callers
            // get no failure signal other than the log and the state of LOADED_RULES.
            logger.error("加载生成规则时发生错误", e);
        }
    }

    /**
     * 获取配置文件名
     */
    public static String getConfigFilename() {
        // Returns the fixed name only, not a path; it must be combined with configPath and the
        // rules subfolder to locate the file.
        return DEFAULT_CONFIG_FILENAME;
    }

    /**
     * 重新生成配置文件
     */
    public static void regenerateConfig(String configPath, Logger logger) {
        // Unlike initializeDefaultConfig, this ignores isInitialized. It writes a fresh default
        // file unless an existing one could not be backed up.
        try {
            // Builds the same configPath, rules and file-name chain as initializeDefaultConfig,
            // creating missing folders; mkdirs results are not checked.
            File configDir = new File(configPath);
            if (!configDir.exists()) {
                configDir.mkdirs();
            }

            File rulesDir = new File(configDir, RULES_SUBDIR);
            if (!rulesDir.exists()) {
                rulesDir.mkdirs();
            }

            File configFile = new File(rulesDir, DEFAULT_CONFIG_FILENAME);

            if (configFile.exists()) {
                // Each regeneration takes the first free name of .backup, .backup1, .backup2 ...,
                // so an earlier backup is never replaced.
                File backupFile = new File(rulesDir, DEFAULT_CONFIG_FILENAME + ".backup");
                // Example: with .backup and .backup1 both present, the loop moves to .backup1,
                // then to .backup2, which is free and becomes the rename target.
                for (int i = 1; backupFile.exists(); i++) {
                    backupFile = new File(rulesDir, DEFAULT_CONFIG_FILENAME + ".backup" + i);
                }
                // The default config is written only when the rename succeeded.
                if (configFile.renameTo(backupFile)) {
                    logger.info("已备份原配置文件到: {}", backupFile.getAbsolutePath());
                } else {
                    // On failure the original file stays at its path untouched, and the early
                    // return below skips writing the defaults.
                    logger.warn("无法备份配置文件: {}", configFile.getAbsolutePath());
                    return;
                }
            }

            // Reached either when no file existed or after the rename freed the path; rules
            // already held in LOADED_RULES are not reloaded here, and loadAllRules skips loading
            // while they remain.
            createDefaultConfig(configFile, logger);
            logger.info("已重新生成僵尸生成配置文件: {}", configFile.getAbsolutePath());

        } catch (Exception e) {
            logger.error("重新生成配置文件时发生错误", e);
        }
    }
}
