/*
 * Reads a rules file from disk, turns each top-level object entry into a SpawnerRule, and
 * registers each built rule both in the static LOADED_RULES map and with SpawnerSystem. Control
 * runs from loadRulesFromJson to loadJsonWithJankson, which retries once after stripping comments,
 * then to parseSpawnerRule for each entry and to parseSpawnerConditions for its nested conditions
 * object. Keys inside a rule are optional: a missing or rejected value is skipped, usually with a
 * warning, and leaves the builder's default in place. LOADED_RULES is the shared state; the loader
 * clears and refills it while holding its monitor, and the lookup methods read it directly.
 */
package com.solsanor.event.functional.spawer;

import com.solsanor.utils.DefaultMob;
import com.solsanor.utils.tools.ExpressionEvaluatorTool;
import com.solsanor.utils.tools.JSon5Tool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.Jankson;
import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.JsonElement;
import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.JsonObject;
import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.JsonPrimitive;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;

import org.slf4j.Logger;

/**
 * Everything here is static, so all callers share one rule set and one loading flag.
 */
public class SpawnerRuleLoader {
    /**
     * Keyed by each rule's top-level JSON key; public and mutable, but the loader synchronizes on
     * this map while clearing and refilling it.
     */
    public static final Map<String, SpawnerRule> LOADED_RULES = new HashMap<>();

    // 用于防止重复加载的标志
    private static boolean isLoading = false;

    // 表达式求值器
    private static ExpressionEvaluatorTool evaluator = new ExpressionEvaluatorTool();



    /**
     * 从JSON文件加载生成规则
     * @param configPath 配置文件路径
     * @param filename 文件名
     * @param logger 日志记录器
     */

    public static void loadRulesFromJson(String configPath, String filename, Logger logger) {
        // Guard against overlapping loads: a call that arrives while a load is running returns at
        // once, so the map is not cleared while it is being filled.
        if (isLoading) {
            logger.debug("正在加载规则，跳过重复调用");
            return;
        }

        // Set before any work so that the finally block is the one place that resets it, whether
        // parsing returns early or throws.
        isLoading = true;

        try {
            logger.debug("尝试加载规则: 路径={}, 文件={}", configPath, filename);

            // 使用Jankson加载JSON
            JsonObject root = loadJsonWithJankson(configPath, filename, logger);

            // Null covers both a missing file and content that failed to parse twice; the finally
            // block still resets isLoading on this return.
            if (root == null) {
                logger.error("无法加载规则文件: {} in {}", filename, configPath);
                return;
            }

            // 清空现有的规则（因为我们要加载新规则）
            synchronized (LOADED_RULES) {
                // Clearing and refilling under the same lock means another thread synchronizing on
                // LOADED_RULES sees either the old set or the complete new one. Only this map is
                // cleared here; SpawnerSystem only receives addRule calls.
                LOADED_RULES.clear();
                int ruleCount = 0;
                // Each top-level entry is an independent rule, so a bad entry is logged and
                // skipped without affecting the others.
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    String ruleName = entry.getKey();
                    JsonElement element = entry.getValue();

                    // Only object values are rules; a top-level string, number or array is warned
                    // about and ignored.
                    if (element instanceof JsonObject) {
                        try {
                            logger.debug("解析规则: {}", ruleName);
                            SpawnerRule rule = parseSpawnerRule((JsonObject) element, ruleName, logger);
                            // A rule is registered in both places only when parsing produced a
                            // non-null result.
                            if (rule != null) {
                                // 存储到本地缓存
                                LOADED_RULES.put(ruleName, rule);
                                // 存储到SpawnerSystem
                                SpawnerSystem.addRule(rule);
                                ruleCount++;
                                logger.debug("成功加载规则: {}", ruleName);
                            }
                        } catch (Exception e) {
                            // Catching per rule means one malformed rule does not abort the rest
                            // of the file.
                            logger.error("解析规则 '{}' 失败: {}", ruleName, e.getMessage(), e);
                        }
                    } else {
                        logger.warn("规则 '{}' 不是有效的JSON对象", ruleName);
                    }
                }
                // ruleCount counts only rules actually registered, so it can be lower than the
                // number of top-level keys, e.g. 3 keys with one non-object entry log 2.
                logger.info("从 {} 加载了 {} 个生成规则", filename, ruleCount);
            }
        } finally {
            // Runs on every exit path, including the early return for a null root and exceptions
            // escaping the loop.
            isLoading = false;
        }
    }
    /**
     * 使用Jankson解析JSON
     */
    private static JsonObject loadJsonWithJankson(String configPath, String filename, Logger logger) {
        try {
            // configPath is the parent directory and filename is resolved against it; a relative
            // configPath resolves against the process working directory.
            File file = new File(configPath, filename);

            if (!file.exists()) {
                logger.error("文件不存在: {}", file.getAbsolutePath());
                return null;
            }

            // 读取文件内容
            String jsonString = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // This logs the character count of the decoded string, which is smaller than the byte
            // count whenever the file holds multi-byte UTF-8 characters such as Chinese text.
            logger.debug("读取到文件内容，大小: {} 字节", jsonString.length());

            // 使用Jankson解析（它可以处理注释和格式问题）
            Jankson jankson = Jankson.builder().build();
            // Jankson accepts comments, so the first attempt normally handles commented files
            // without the manual stripping below.
            JsonObject root = jankson.load(jsonString);

            // root.size() counts top-level keys, i.e. candidate rules, before any of them is
            // validated.
            logger.debug("Jankson解析成功，根对象键数: {}", root.size());
            return root;

        } catch (Exception e) {
            // Any exception from reading or parsing lands here, including I/O errors; the file is
            // then read again and parsed after comment stripping.
            logger.error("使用Jankson解析失败: {}", e.getMessage(), e);

            // 如果Jankson失败，尝试手动清理注释
            try {
                // The file is re-read because jsonString from the try block is not in scope inside
                // this catch.
                File file = new File(configPath, filename);
                String jsonString = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

                // 手动移除注释
                String cleanedJson = removeJsonComments(jsonString);

                Jankson jankson = Jankson.builder().build();
                // A second failure is caught below and becomes null, which the caller treats the
                // same as a missing file.
                return jankson.load(cleanedJson);
            } catch (Exception e2) {
                logger.error("清理注释后解析也失败: {}", e2.getMessage());
                return null;
            }
        }
    }

    /**
     * 手动移除JSON中的注释
     */
    private static String removeJsonComments(String json) {
        StringBuilder result = new StringBuilder();
        boolean inString = false;
        boolean inSingleLineComment = false;
        boolean inMultiLineComment = false;

        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // The '\0' lookahead stands for end of input, so the comparisons never index past the
            // last character.
            char next = i + 1 < json.length() ? json.charAt(i + 1) : '\0';

            if (inSingleLineComment) {
                // The newline that ends a line comment is kept, so the output keeps the input's
                // line structure.
                if (c == '\n') {
                    inSingleLineComment = false;
                    result.append(c);
                }
                continue;
            }

            if (inMultiLineComment) {
                if (c == '*' && next == '/') {
                    inMultiLineComment = false;
                    // Consuming '/' together with '*' keeps the closing marker out of the output;
                    // without it the '/' would be copied.
                    i++; // 跳过 '/'
                }
                continue;
            }

            // The quote itself is appended further down in every case; only the inString flag
            // changes here.
            if (c == '"') {
                // 检查字符串结束（处理转义字符）
                if (i > 0 && json.charAt(i - 1) == '\\') {
                    // 计算反斜杠的数量
                    int backslashCount = 0;
                    // Counts the backslash run just before the quote. In "a\\" the closing quote
                    // follows two backslashes, 2 is even, so they escape each other and the string
                    // closes; in "a\"b" the count is 1, odd, so the quote is escaped and the
                    // string stays open.
                    for (int j = i - 1; j >= 0 && json.charAt(j) == '\\'; j--) {
                        backslashCount++;
                    }
                    // 如果反斜杠数量是偶数，说明这个引号没有被转义
                    if (backslashCount % 2 == 0) {
                        inString = !inString;
                    }
                } else {
                    inString = !inString;
                }
            }

            // A quote that just opened a string has already flipped inString, so the characters
            // after it are treated as string content and never as comment markers.
            if (!inString) {
                if (c == '/' && next == '/') {
                    inSingleLineComment = true;
                    // Both marker characters are consumed and neither is appended, so a line
                    // comment leaves only its newline behind.
                    i++; // 跳过第二个 '/'
                    continue;
                }
                if (c == '/' && next == '*') {
                    inMultiLineComment = true;
                    i++; // 跳过 '*'
                    continue;
                }
            }

            if (!inSingleLineComment && !inMultiLineComment) {
                result.append(c);
            }
        }

        return result.toString();
    }

    /**
     * 解析单个生成规则
     */
    private static SpawnerRule parseSpawnerRule(JsonObject json, String ruleName, Logger logger) {
        // A fresh builder per rule; each section below calls a builder method only when the JSON
        // supplied a usable value, so absent keys keep the builder's defaults.
        SpawnerRule.Builder builder = new SpawnerRule.Builder();

        // 1. 解析mobs
        if (json.containsKey("mobs")) {
            JsonElement mobsElement = json.get("mobs");
            List<DefaultMob> mobsList = new ArrayList<>();

            // asArrayOrSingle lets "mobs" be either one string or an array; non-primitive entries
            // such as nested arrays or objects are skipped without a warning.
            JSon5Tool.asArrayOrSingle(mobsElement).forEach(mobElement -> {
                if (mobElement instanceof JsonPrimitive) {
                    String mobId = ((JsonPrimitive) mobElement).asString();
                    try {
                        // A malformed ID makes this constructor throw, which the catch below
                        // reports as an invalid format instead of failing the rule.
                        ResourceLocation resourceLocation = new ResourceLocation(mobId);
                        DefaultMob mob = new DefaultMob(resourceLocation);
                        // A well-formed ID that names no known entity gives a null type; such mobs
                        // are warned about and left out.
                        if (mob.getType() != null) {
                            mobsList.add(mob);
                        } else {
                            logger.warn("Unknown mob ID: {} in rule {}", mobId, ruleName);
                        }
                    } catch (Exception e) {
                        logger.warn("Invalid mob ID format: {} in rule {}", mobId, ruleName);
                    }
                }
            });

            // If every ID was rejected, mobs() is never called, so the rule keeps the builder's
            // default instead of receiving an empty array.
            if (!mobsList.isEmpty()) {
                builder.mobs(mobsList.toArray(new DefaultMob[0]));
            }
        }

        // 2. 解析权重
        if (json.containsKey("weights")) {
            JsonElement weightsElement = json.get("weights");
            List<Float> weights = new ArrayList<>();

            JSon5Tool.asArrayOrSingle(weightsElement).forEach(weightElement -> {
                if (weightElement instanceof JsonPrimitive) {
                    // Accepts numbers and numeric strings: 3 becomes 3.0f and "2.5" becomes 2.5f;
                    // a string like "heavy" is warned about and skipped, while booleans are
                    // dropped silently.
                    Object value = ((JsonPrimitive) weightElement).getValue();
                    if (value instanceof Number) {
                        weights.add(((Number) value).floatValue());
                    } else if (value instanceof String) {
                        try {
                            weights.add(Float.parseFloat((String) value));
                        } catch (NumberFormatException e) {
                            logger.warn("Invalid weight value: {} in rule {}", value, ruleName);
                        }
                    }
                }
            });

            // A rejected weight shortens only this list; the mobs list is built independently, so
            // the two lengths can differ.
            if (!weights.isEmpty()) {
                builder.weights(weights.toArray(new Float[0]));
            }
        }

        // 3. 解析scoreboard_tags
        if (json.containsKey("scoreboard_tags")) {
            JsonElement tagsElement = json.get("scoreboard_tags");
            List<String> tags = new ArrayList<>();

            JSon5Tool.asArrayOrSingle(tagsElement).forEach(tagElement -> {
                if (tagElement instanceof JsonPrimitive) {
                    tags.add(((JsonPrimitive) tagElement).asString());
                }
            });

            // Only primitive entries become tags, and an empty result skips addScoreboardTags
            // entirely.
            if (!tags.isEmpty()) {
                builder.addScoreboardTags(tags.toArray(new String[0]));
            }
        }

        // 4. 解析mobs_from_biome
        if (json.containsKey("mobs_from_biome")) {
            // The value is upper-cased before the enum lookup, so "monster" maps to
            // MobCategory.MONSTER; the empty default fails valueOf and is reported as an invalid
            // category.
            String categoryName = JSon5Tool.getString(json, "mobs_from_biome", "");
            try {
                MobCategory category = MobCategory.valueOf(categoryName.toUpperCase());
                builder.mobsFromBiome(category);
            } catch (IllegalArgumentException e) {
                logger.warn("Invalid mob category: {} in rule {}", categoryName, ruleName);
            }
        }

        // 5. 解析数字参数
        Float perSecond = JSon5Tool.parseFloat(json, "per_second");
        if (perSecond != null) {
            builder.perSecond(perSecond);
        }

        Integer attempts = JSon5Tool.parseInt(json, "attempts");
        if (attempts != null) {
            builder.attempts(attempts);
        }

        Integer minSpawn = JSon5Tool.parseInt(json, "min_spawn");
        if (minSpawn != null) {
            builder.minSpawn(minSpawn);
        }

        Integer maxSpawn = JSon5Tool.parseInt(json, "max_spawn");
        if (maxSpawn != null) {
            builder.maxSpawn(maxSpawn);
        }

        Integer groupDistance = JSon5Tool.parseInt(json, "group_distance");
        if (groupDistance != null) {
            builder.groupDistance(groupDistance);
        }

        // 6. 解析conditions
        if (json.containsKey("conditions")) {
            JsonElement conditionsElement = json.get("conditions");
            // A conditions value that is not an object is ignored without a warning, and the rule
            // is built without explicit conditions.
            if (conditionsElement instanceof JsonObject) {
                SpawnerConditions conditions = parseSpawnerConditions((JsonObject) conditionsElement, ruleName, logger);
                builder.conditions(conditions);
            }
        }

        return builder.build();
    }
    /**
     * 解析生成条件
     */
    private static SpawnerConditions parseSpawnerConditions(JsonObject json, String ruleName, Logger logger) {
        // Same pattern as the rule parser: each key is optional and reaches the builder only when
        // present and usable.
        SpawnerConditions.Builder builder = SpawnerConditions.create();
        // 处理维度条件
        if (json.containsKey("dimensions")) {
            JsonElement dimensionsElement = json.get("dimensions");
            // dimensions() is called once per entry, each call caught separately, so one rejected
            // ID does not drop the other dimensions.
            JSon5Tool.asArrayOrSingle(dimensionsElement).forEach(dimElement -> {
                if (dimElement instanceof JsonPrimitive) {
                    String dimId = ((JsonPrimitive) dimElement).asString();
                    try {
                        builder.dimensions(dimId);
                    } catch (Exception e) {
                        logger.warn("Invalid dimension ID format: {} in rule {}", dimId, ruleName);
                    }
                }
            });
        }

        // 1. 解析distance
        if (json.containsKey("distance")) {
            JsonElement distanceElement = json.get("distance");
            if (distanceElement instanceof JsonObject distanceObj) {
                Integer minDist = JSon5Tool.parseInt(distanceObj, "min");
                Integer maxDist = JSon5Tool.parseInt(distanceObj, "max");

                // A range needs both bounds: {"min": 10} alone is ignored entirely rather than
                // read as an open range; the same holds for vertical_distance, height, day_count
                // and all light ranges.
                if (minDist != null && maxDist != null) {
                    builder.distance(minDist, maxDist);
                }
            }
        }

        // 2. 解析vertical_distance
        if (json.containsKey("vertical_distance")) {
            JsonElement vertDistElement = json.get("vertical_distance");
            if (vertDistElement instanceof JsonObject vertDistObj) {
                Integer minVertDist = JSon5Tool.parseInt(vertDistObj, "min");
                Integer maxVertDist = JSon5Tool.parseInt(vertDistObj, "max");

                if (minVertDist != null && maxVertDist != null) {
                    builder.verticalDistance(minVertDist, maxVertDist);
                }
            }
        }

        // 3. 解析height
        if (json.containsKey("height")) {
            JsonElement heightElement = json.get("height");
            if (heightElement instanceof JsonObject heightObj) {
                Integer minHeight = JSon5Tool.parseInt(heightObj, "min");
                Integer maxHeight = JSon5Tool.parseInt(heightObj, "max");

                if (minHeight != null && maxHeight != null) {
                    builder.height(minHeight, maxHeight);
                }
            }
        }

        // 4.解析day_count
        if (json.containsKey("day_count")) {
            JsonElement dayCountElement = json.get("day_count");
            if (dayCountElement instanceof JsonObject dayCountObj) {
                Integer minDay = JSon5Tool.parseInt(dayCountObj, "min");
                Integer maxDay = JSon5Tool.parseInt(dayCountObj, "max");

                if (minDay != null && maxDay != null) {
                    builder.daycount(minDay, maxDay);
                }
            }
        }
        // 5.解析light
        if (json.containsKey("light")) {
            JsonElement lightElement = json.get("light");
            if (lightElement instanceof JsonObject lightObj) {
                // 方块光源范围
                if (lightObj.containsKey("block_light")) {
                    JsonElement blockLightElement = lightObj.get("block_light");
                    if (blockLightElement instanceof JsonObject blockLightObj) {
                        Integer blockMin = JSon5Tool.parseInt(blockLightObj, "min");
                        Integer blockMax = JSon5Tool.parseInt(blockLightObj, "max");

                        if (blockMin != null && blockMax != null) {
                            builder.blockLight(blockMin, blockMax);
                            logger.debug("规则 {}: 设置方块亮度范围 min={}, max={}", ruleName, blockMin, blockMax);
                        }
                    }
                }

                // 天空光源范围
                if (lightObj.containsKey("sky_light")) {
                    JsonElement skyLightElement = lightObj.get("sky_light");
                    if (skyLightElement instanceof JsonObject skyLightObj) {
                        Integer skyMin = JSon5Tool.parseInt(skyLightObj, "min");
                        Integer skyMax = JSon5Tool.parseInt(skyLightObj, "max");

                        if (skyMin != null && skyMax != null) {
                            builder.skyLight(skyMin, skyMax);
                            logger.debug("规则 {}: 设置天空亮度范围 min={}, max={}", ruleName, skyMin, skyMax);
                        }
                    }
                }

                // 1. 光照检查设置
                Boolean checkBlockLight = JSon5Tool.parseBool(lightObj, "check_block_light");
                if (checkBlockLight != null) {
                    builder.checkBlockLight(checkBlockLight);
                    logger.debug("规则 {}: 设置checkBlockLight={}", ruleName, checkBlockLight);
                }

                Boolean checkSkyLight = JSon5Tool.parseBool(lightObj, "check_sky_light");
                if (checkSkyLight != null) {
                    builder.checkSkyLight(checkSkyLight);
                    logger.debug("规则 {}: 设置checkSkyLight={}", ruleName, checkSkyLight);
                }

                // 2. 统一亮度范围设置（使用 min 和 max）
                Integer oldMin = JSon5Tool.parseInt(lightObj, "min");
                Integer oldMax = JSon5Tool.parseInt(lightObj, "max");

                if (oldMin != null && oldMax != null) {
                    // The combined range goes through its own builder method, lightLevel, after
                    // the per-source ranges have been set.
                    builder.lightLevel(oldMin, oldMax);
                    logger.debug("规则 {}: 设置统一亮度范围 min={}, max={}", ruleName, oldMin, oldMax);
                }

            }
        }

        // 处理环境条件
        Boolean inLiquid = JSon5Tool.parseBool(json, "in_liquid");
        if (inLiquid != null) {
            builder.inLiquid(inLiquid);
        }

        Boolean inWater = JSon5Tool.parseBool(json, "in_water");
        if (inWater != null) {
            builder.inWater(inWater);
        }

        Boolean inLava = JSon5Tool.parseBool(json, "in_lava");
        if (inLava != null) {
            builder.inLava(inLava);
        }

        // 允许在空气中生成
        Boolean inAir = JSon5Tool.parseBool(json, "in_air");
        if (inAir != null) {
            builder.inAir(inAir);
        }
        // 6. 解析布尔条件
        Boolean noRestrictions = JSon5Tool.parseBool(json, "no_restrictions");
        if (noRestrictions != null) {
            builder.noRestrictions(noRestrictions);
        }

        Boolean validSpawn = JSon5Tool.parseBool(json, "valid_spawn");
        if (validSpawn != null) {
            builder.validSpawn(validSpawn);
        }

        Boolean sturdy = JSon5Tool.parseBool(json, "sturdy");
        if (sturdy != null) {
            builder.sturdy(sturdy);
        }

        // 7. 解析数量条件
        Integer maxThis = JSon5Tool.parseInt(json, "max_this");
        if (maxThis != null) {
            builder.maxThis(maxThis);
        }

        Integer maxLocal = JSon5Tool.parseInt(json, "max_local");
        if (maxLocal != null) {
            builder.maxLocal(maxLocal);
        }

        Integer maxTotal = JSon5Tool.parseInt(json, "max_total");
        if (maxTotal != null) {
            builder.maxTotal(maxTotal);
        }

        Integer maxHostile = JSon5Tool.parseInt(json, "max_hostile");
        if (maxHostile != null) {
            builder.maxHostile(maxHostile);
        }

        Integer maxPeaceful = JSon5Tool.parseInt(json, "max_peaceful");
        if (maxPeaceful != null) {
            builder.maxPeaceful(maxPeaceful);
        }

        Integer maxNeutral = JSon5Tool.parseInt(json, "max_neutral");
        if (maxNeutral != null) {
            builder.maxNeutral(maxNeutral);
        }

        return builder.build();
    }

    /**
     * 解析数字条件
     */
    private static Predicate<Integer> parseNumberCondition(String condition) {
        try {
            // Prefix order matters: ">=" and "<=" are tested before ">" and "<". Checked the other
            // way round, ">=5" would match ">" and parse "=5", which throws and yields null.
            if (condition.startsWith(">=")) {
                int value = Integer.parseInt(condition.substring(2).trim());
                return i -> i >= value;
            } else if (condition.startsWith(">")) {
                int value = Integer.parseInt(condition.substring(1).trim());
                return i -> i > value;
            } else if (condition.startsWith("<=")) {
                int value = Integer.parseInt(condition.substring(2).trim());
                return i -> i <= value;
            } else if (condition.startsWith("<")) {
                int value = Integer.parseInt(condition.substring(1).trim());
                return i -> i < value;
            } else if (condition.startsWith("==")) {
                int value = Integer.parseInt(condition.substring(2).trim());
                return i -> i == value;
            } else if (condition.startsWith("!=")) {
                int value = Integer.parseInt(condition.substring(2).trim());
                return i -> i != value;
            } else {
                // 默认为等于
                int value = Integer.parseInt(condition.trim());
                return i -> i == value;
            }
        } catch (NumberFormatException e) {
            // 如果解析失败，返回null
            return null;
        }
    }

    /**
     * 获取已加载的规则
     */
    public static Map<String, SpawnerRule> getLoadedRules() {
        // Returns a read-only view, not a copy: it reflects later reloads and rejects
        // modification.
        return Collections.unmodifiableMap(LOADED_RULES);
    }

    /**
     * 重新加载规则
     */
    public static void reloadRules(String configPath, String filename, Logger logger) {
        // 重新加载: the loader clears and refills LOADED_RULES under its lock, and keeps the old
        // rules when the file is missing or cannot be parsed.
        loadRulesFromJson(configPath, filename, logger);
    }

    /**
     * 检查规则是否存在
     */
    public static boolean hasRule(String ruleName) {
        // True only for names that were top-level keys in the most recently loaded file and parsed
        // into a non-null rule.
        return LOADED_RULES.containsKey(ruleName);
    }

    /**
     * 获取特定规则
     */
    @Nullable
    public static SpawnerRule getRule(String ruleName) {
        // Null for unknown names, including entries whose parse failed or that were not JSON
        // objects.
        return LOADED_RULES.get(ruleName);
    }
}
