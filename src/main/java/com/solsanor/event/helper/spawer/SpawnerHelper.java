/*
 * Runs config-driven mob spawning on the server, once a second, from the level tick. checkRules
 * passes only post-phase, server-side ticks on every 20th game tick and stops while the server is
 * overloaded. For each rule allowed in the current dimension, executeRule checks the day window,
 * the capacity (hasCapacity) and a chance roll, then calls doSpawnLogic. That method picks a type
 * and finds a spot around a random player (getRandomPosition), then spawns either a giant or a
 * normal mob that passes canFinalize. Per-rule counts and block reasons live in RuleState objects
 * from RuleTracker, limits scale through getScaled in BLOOD mode, and debug text goes through
 * broadcastDebugMessage under static switches.
 */
package com.solsanor.event.helper.spawer;

import com.solsanor.client.config.data.SpawnerBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.Box;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.ModeEventType;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SpawnerHelper {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Holds the mob that is inside the NeoForge finalize hook in doSpawnLogic and is null
     * otherwise; being public and static, it can be read from outside while that call runs.
     */
    public static Mob busySpawning = null;
    /**
     * Added to each normal mob spawned by doSpawnLogic; the giant branch adds only the rule tag
     * and the scoreboard tags, not this one.
     */
    public static final String SPAWNER_SYSTEM_TAG = "spawner_system_generated";
    /**
     * Joined with the rule name to form a per-rule tag, e.g. rule "night_zombies" gives
     * "rule_id_night_zombies".
     */
    public static final String RULE_TAG_PREFIX = "rule_id_";

    /**
     * Checked together with the MSPT limit below; since measured TPS is 1000 / max(50, mspt), TPS
     * <= 16 holds exactly when mspt >= 62.5, so the two limits are one test.
     */
    private static final float CRITICAL_TPS_THRESHOLD = 16.0F;
    private static final float CRITICAL_MSPT_THRESHOLD = 62.5F;
    /**
     * Game time of the last overload alert, kept so the alert repeats at most once per 200 ticks.
     */
    private static long lastTpsWarnTime = 0;

    // --- 调试开关 ---
    public static boolean DEBUG_MODE = false;
    /**
     * When false, messages flagged as high-frequency failures go to the log only and not to chat;
     * DEBUG_MODE must be true for any output at all.
     */
    public static boolean SHOW_FAIL_DETAILS = false;

    // --- 会话色彩配置 (12 种颜色，尽量避免与最近 10 个会话重复) ---
    private static final String[] COLOR_CODES = {
            "§1", "§2", "§3", "§4", "§5", "§6",
            "§9", "§a", "§b", "§c", "§d", "§e"
    };

    /**
     * Insertion-ordered map from session id to the color given to it; it keeps at most 10 entries,
     * so a color used 10 sessions ago can be handed out again.
     */
    private static final LinkedHashMap<String, String> RECENT_COLORS = new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            // Called after every put; when the put grows the map to 11, the oldest session is
            // dropped.
            return size() > 10;
        }
    };

    /**
     * Starts at an index taken from the session id's hash and steps through the 12 colors, taking
     * the first one no recent session holds. Abs is applied after the modulo, so the start is
     * always 0..11. Example: start 5 ("§6") is taken, so it tries index 6 ("§9") next. The chosen
     * color is recorded and wrapped around the bold id, ending with a reset code.
     */
    private static String getUniqueSessionStyle(String sessionId) {
        int hash = Math.abs(sessionId.hashCode() % COLOR_CODES.length);
        for (int i = 0; i < COLOR_CODES.length; i++) {
            String pickedColor = COLOR_CODES[(hash + i) % COLOR_CODES.length];
            if (!RECENT_COLORS.containsValue(pickedColor)) {
                RECENT_COLORS.put(sessionId, pickedColor);
                return pickedColor + "§l[" + sessionId + "]§r";
            }
        }
        // Reached only if every color is among the recent values; it then reuses the hash's own
        // color.
        String fallbackColor = COLOR_CODES[hash % COLOR_CODES.length];
        RECENT_COLORS.put(sessionId, fallbackColor);
        return fallbackColor + "§l[" + sessionId + "]§r";
    }

    /**
     * 调试广播：日志附带天数 | 总刻数 | 维度 | 模式 概览，并按需发送到聊天框
     */
    private static void broadcastDebugMessage(ServerLevel world, String sessionId, String sessionStyle, String message, boolean isHighFrequencyFail) {
        // With DEBUG_MODE off nothing is logged or sent, so callers may build messages freely.
        if (!DEBUG_MODE) {
            return;
        }

        // 1. 提取全局环境基础数据
        long totalTicks = world.getGameTime();
        // Day and mode come from the shared AllSyncValue instance; a null mode is shown as NORMAL.
        long currentDay = AllSyncValue.Instance.day;
        String modeName = AllSyncValue.Instance.mode != null ? AllSyncValue.Instance.mode.name() : "NORMAL";
        String dimName = ModUtils.getDimensionKeyName(world);

        // 2. 格式化前缀（天数 + 总刻数 + 维度 + 模式）
        String cleanMessage = message.replace("[SpawnerDebug] ", "");
        // The "[SpawnerDebug] " prefix was stripped above so that this line, which adds it back
        // with session, day, tick, dimension and mode, does not show it twice.
        String fullInfo = String.format("[SpawnerDebug][%s][天:%d | 刻:%d | 维:%s | 模:%s] %s",
                sessionId,
                currentDay,
                totalTicks,
                dimName,
                modeName,
                cleanMessage);
        LOGGER.info(fullInfo);

        // 3. 高频失败信息默认只写日志，不发往聊天框
        if (isHighFrequencyFail && !SHOW_FAIL_DETAILS) {
            return;
        }

        // 4. 在线聊天框广播
        Component chatComponent = Component.literal(sessionStyle + " " + cleanMessage);
        // Sends only to the players in this level, not to every player on the server.
        for (ServerPlayer player : world.players()) {
            player.sendSystemMessage(chatComponent);
        }
    }

    /**
     * Handles every level tick event but acts only on the post phase on the server, and only when
     * game time is a multiple of 20, so rules run once per second.
     */
    public static void checkRules(LevelTickEvent event) {
        if (!(event instanceof LevelTickEvent.Post)) {
            return;
        }
        Level world = event.getLevel();
        if (world.isClientSide) {
            return;
        }

        // 每 20 刻（1 秒）进行一次性能与定时检测
        if (world.getGameTime() % 20 == 0) {
            // The client-side return above means this level is the server's level, so the cast
            // holds.
            ServerLevel serverLevel = (ServerLevel) world;

            // Example: an 80 ms average tick gives 1000 / 80 = 12.5 TPS and counts as overloaded;
            // a 30 ms average is raised to 50 and gives the 20 TPS cap.
            double meanTickTimeMs = serverLevel.getServer().getAverageTickTimeNanos() / 1_000_000.0D;
            double currentTps = Math.min(20.0D, 1000.0D / Math.max(50.0D, meanTickTimeMs));

            boolean isCriticalOverloaded = currentTps <= CRITICAL_TPS_THRESHOLD || meanTickTimeMs >= CRITICAL_MSPT_THRESHOLD;

            if (isCriticalOverloaded) {
                long now = world.getGameTime();
                // The alert is sent at most every 200 ticks, but the return below runs on every
                // overloaded check, so all rules are skipped while the load stays high.
                if (now - lastTpsWarnTime >= 200) {
                    lastTpsWarnTime = now;
                    String alertMsg = String.format("§4§l[PERFORMANCE CRITICAL] ⚠️ 服务器负载过高！当前 TPS: %.2f | MSPT: %.2f ms (临界值: TPS <= %.1f 或 MSPT >= %.1f ms)。已启动熔断保护，暂停本次全部刷怪规则！", currentTps, meanTickTimeMs, CRITICAL_TPS_THRESHOLD, CRITICAL_MSPT_THRESHOLD);
                    broadcastDebugMessage(serverLevel, "PERF_SAFETY", "§c§l[PERF_LIMIT]§r", alertMsg, false);
                }
                return;
            }

            // 6000 is a multiple of 20, so this recount of rule counts fires inside this block
            // every 6000 ticks.
            if (world.getGameTime() % 6000 == 0) {
                RuleTracker.refreshCounts(serverLevel);
            }

            SpawnerBuild config = ConfigData.SpawnerData;
            if (config == null || config.rules == null || config.rules.isEmpty()) {
                // 100 is also a multiple of 20, so the missing-config warning repeats every 100
                // ticks instead of every check.
                if (world.getGameTime() % 100 == 0) {
                    broadcastDebugMessage(serverLevel, "SYSTEM", "§4§l[SYSTEM]§r", "§4❌ 严重警告：模块配置缺失！config 或 rules 数据源为空，系统停止下发规则。", true);
                }
                return;
            }

            String currentDim = ModUtils.getDimensionKeyName(world);

            config.rules.forEach((ruleName, rule) -> {
                // A rule runs only when its dimensions array holds the exact key name that
                // ModUtils.getDimensionKeyName gives for this level.
                List<String> allowedDims = Arrays.stream(rule.conditions.dimensions).toList();
                if (!allowedDims.contains(currentDim)) {
                    return;
                }

                // Each rule run gets a new id: the first 8 characters of a random UUID,
                // upper-cased. It only labels debug output, so one second's messages can be
                // grouped.
                String sessionId = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                String sessionStyle = getUniqueSessionStyle(sessionId);

                executeRule(serverLevel, ruleName, rule, sessionId, sessionStyle);
            });
        }
    }

    /**
     * Runs one rule's gates in order: day window, capacity, chance. The state's active flag and
     * block reason are updated on the way, and doSpawnLogic runs only if all pass.
     */
    private static void executeRule(ServerLevel world, String ruleName, SpawnerBuild.Rule rule, String sessionId, String sessionStyle) {
        SpawnerBuild.ConditionSection c = rule.conditions;
        RuleState state = RuleTracker.getOrCreate(ruleName);
        // Game time is a multiple of 20 here, so this is true on one run in five; the frequent
        // failure messages are sent only then.
        boolean isDebugTick = world.getGameTime() % 100 == 0;

        long currentDay = AllSyncValue.Instance.day;
        // A bound of -1 turns that side off. Example: min 3, max -1 on day 5 matches; min 3, max 4
        // on day 5 does not.
        boolean dayMatch = (c.min_day_count == -1 || currentDay >= c.min_day_count) && (c.max_day_count == -1 || currentDay <= c.max_day_count);
        state.setActive(dayMatch);

        if (!dayMatch) {
            state.setBlockReason("Day Lock (" + currentDay + ")");
            if (isDebugTick) {
                broadcastDebugMessage(world, sessionId, sessionStyle, "§c🛑 规则 [" + ruleName + "] 触发天数锁定拦截！当前天数: " + currentDay + ", 规则要求区间: [" + c.min_day_count + " ~ " + c.max_day_count + "]", true);
            }
            return;
        }

        if (!hasCapacity(world, rule, state, sessionId, sessionStyle)) {
            return;
        }

        // per_second is the chance per run, and a run happens once a second. In BLOOD mode it is
        // multiplied by spawn_weight, e.g. 0.2 × 2.5 = 0.5. Since nextFloat is below 1, a value of
        // 1 or more always passes.
        float ps = rule.per_second;
        if (AllSyncValue.Instance.mode == ModeEventType.BLOOD) {
            ps *= ConfigData.dimensionConfigData.spawn_weight;
        }

        state.setCurrentChance(ps);
        float randomRoll = ModUtils.safeRandom.nextFloat();

        if (randomRoll > ps) {
            if (isDebugTick) {
                broadcastDebugMessage(world, sessionId, sessionStyle, String.format("§c🎲 规则 [%s] 概率流产. 配置期望概率: %.4f, 本次随机骰子面: %.4f", ruleName, ps, randomRoll), true);
            }
            return;
        }

        if (isDebugTick) {
            broadcastDebugMessage(world, sessionId, sessionStyle, "§e🌟 核心警报：规则 [" + ruleName + "] 顺利突破前置全部卡线！切入实体投放阶段 (Attempts: " + rule.attempts + ")", false);
        }

        doSpawnLogic(world, ruleName, rule, state, sessionId, sessionStyle);
    }

    /**
     * Returns false and records a block reason when the rule's own count or the level's entity
     * total has reached its scaled limit; a limit of -1 skips that check.
     */
    private static boolean hasCapacity(ServerLevel world, SpawnerBuild.Rule rule, RuleState state, String sessionId, String sessionStyle) {
        SpawnerBuild.ConditionSection c = rule.conditions;
        boolean isDebugTick = world.getGameTime() % 100 == 0;

        if (c.max_this != -1) {
            int current = state.getCount();
            // The limit is scaled and truncated, so a small base can drop to zero and block every
            // run: max_this 3 with spawn_weight 0.2 gives (int) 0.6 = 0.
            int limit = getScaled(c.max_this);
            if (current >= limit) {
                state.setBlockReason("Rule Max Out (" + current + "/" + limit + ")");
                if (isDebugTick) {
                    broadcastDebugMessage(world, sessionId, sessionStyle, "§c🛑 规则容量拦截：单规则限额上限 [" + current + "/" + limit + "]", true);
                }
                return false;
            }
        }

        if (c.max_total != -1) {
            // Counts every entity in the level, of any kind or rule, by walking the full entity
            // list.
            LevelEntityGetter<Entity> getter = world.getEntities();
            int total = 0;
            for (Entity ignored : getter.getAll()) {
                total++;
            }
            int totalLimit = getScaled(c.max_total);
            if (total >= totalLimit) {
                state.setBlockReason("Dimension Max Out (" + total + "/" + totalLimit + ")");
                if (isDebugTick) {
                    broadcastDebugMessage(world, sessionId, sessionStyle, "§c🛑 全局容量拦截：当前维度总实体数超标 [" + total + "/" + totalLimit + "]", true);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Makes up to rule.attempts tries and stops once amount mobs are counted or the rule's scaled
     * max_this is reached. A failed try moves to the next one, and the first successful spot
     * becomes the group center for later tries.
     */
    private static void doSpawnLogic(ServerLevel world, String ruleName, SpawnerBuild.Rule rule, RuleState state, String sessionId, String sessionStyle) {
        SpawnerBuild.ConditionSection c = rule.conditions;
        int min = getScaled(rule.min_spawn);
        int max = getScaled(rule.max_spawn);

        // Picks amount evenly in [min, max]: min 2, max 4 gives 2 + nextInt(3), so 2 to 4. When
        // min >= max the result is just min.
        int amount = min + (min >= max ? 0 : ModUtils.safeRandom.nextInt(max - min + 1));
        int spawnedThisTick = 0;
        BlockPos groupCenter = null;
        boolean isDebugTick = world.getGameTime() % 100 == 0;

        for (int i = 0; i < rule.attempts && spawnedThisTick < amount; i++) {
            // A type is drawn on each try, so one group can hold several mob types.
            String mobId = selectMobByWeight(rule);

            EntityType<?> type = mobId != null ? BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(mobId)).orElse(null) : null;

            // A null id or one not found in the entity registry skips the try; the error is
            // reported only on debug ticks.
            if (type == null) {
                if (isDebugTick) {
                    broadcastDebugMessage(world, sessionId, sessionStyle, "§4❌ 配置错误！无法在 Forge 注册表中定位实体 ID: [" + mobId + "]", false);
                }
                continue;
            }

            // The drawn type is passed so max_local is counted against it, even if the biome pool
            // replaces the type after this.
            BlockPos pos = getRandomPosition(world, type, c, groupCenter, rule.group_distance, sessionId, sessionStyle);
            if (pos == null) {
                continue;
            }

            // With mobs_from_biome set, the type is taken again from the biome at the chosen spot,
            // from its spawn list for that category, replacing the configured one.
            if (rule.mobs_from_biome != null) {
                type = selectTypeFromBiome(world, pos, rule.mobs_from_biome);
            }

            if (type == null) {
                if (isDebugTick) {
                    broadcastDebugMessage(world, sessionId, sessionStyle, "§c⚠️ 群系筛选空：尝试从生物群系池提取类型失败。", true);
                }
                continue;
            }

            // Giant chance per try: 1% normally, 5% in BLOOD mode, and both config switches below
            // must also be on.
            float giantChance = 0.01F;
            if (AllSyncValue.Instance.mode == ModeEventType.BLOOD) {
                giantChance = 0.05F;
            }

            if (ModUtils.safeRandom.nextFloat() < giantChance
                    && ConfigData.isModeEnable("gigantic_enable")
                    && ConfigData.isDayEnable("gigantic")) {

                float randomScale = ConfigData.commonConfigData.GianSize;
                // This branch does not use canFinalize or the finalize hook in this method, so the
                // rule's light, liquid and night conditions are not checked for giants here.
                Mob giantMob = GiantMobSpawnerHelper.spawnGiantMob(world, type, pos, randomScale, MobSpawnType.NATURAL);

                if (giantMob != null) {
                    giantMob.addTag(RULE_TAG_PREFIX + ruleName);
                    // The giant joined before it had the rule's tag, so the join handler did not
                    // count it.
                    state.incrementCurrent();
                    // Marks the giant in its persistent data under the wrapped key "gigantic".
                    giantMob.getPersistentData().putBoolean(ModUtils.KeyWraps("gigantic"), true);
                    if (rule.scoreboard_tags != null) {
                        Arrays.stream(rule.scoreboard_tags).forEach(giantMob::addTag);
                    }
                    state.markSpawned(1);
                    spawnedThisTick++;
                    if (groupCenter == null) {
                        groupCenter = pos;
                    }

                    broadcastDebugMessage(world, sessionId, sessionStyle, String.format("§2👑 [巨型诞生成功] 规则: %s | 类型: %s | 缩放比: %.2f | 坐标: %s", ruleName, type.getDescriptionId(), randomScale, pos.toShortString()), false);

                    // Returns from the whole run, not just this try, once the rule's count reaches
                    // its scaled limit.
                    if (c.max_this != -1 && state.getCount() >= getScaled(c.max_this)) {
                        return;
                    }
                } else if (isDebugTick) {
                    broadcastDebugMessage(world, sessionId, sessionStyle, "§c⚠️ 巨型阻断：巨型实体实例化返回为 null！", false);
                }
            } else {
                try {
                    // A type that does not create a Mob skips the try without counting anything.
                    Entity entity = type.create(world);
                    if (!(entity instanceof Mob mob)) {
                        continue;
                    }

                    // Places the mob at the center of the block with a random yaw from 0 to 360
                    // degrees.
                    mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, ModUtils.safeRandom.nextFloat() * 360.0F, 0.0F);

                    // These light readings serve only the rejection message below; canFinalize
                    // reads the light again itself.
                    int currentBlockLight = world.getBrightness(LightLayer.BLOCK, pos);
                    int currentSkyLight = world.getBrightness(LightLayer.SKY, pos);

                    if (canFinalize(world, mob, c)) {
                        // Tags are added before the finalize hook, so handlers run by it already
                        // see the rule tag.
                        mob.addTag(SPAWNER_SYSTEM_TAG);
                        mob.addTag(RULE_TAG_PREFIX + ruleName);
                        if (rule.scoreboard_tags != null) {
                            Arrays.stream(rule.scoreboard_tags).forEach(mob::addTag);
                        }

                        // busySpawning names the mob while the NeoForge hook runs finalizeSpawn.
                        // Both result branches below reset it to null.
                        busySpawning = mob;
                        EventHooks.finalizeMobSpawn(mob, world, world.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);

                        // A cancelled spawn or a removed mob is taken as the spawn being replaced
                        // by another handler. It still counts against the rule, but this code does
                        // not add the entity.
                        if (!mob.isSpawnCancelled() && !mob.isRemoved()) {
                            state.markSpawned(1);
                            world.addFreshEntityWithPassengers(mob);
                            busySpawning = null;
                            spawnedThisTick++;
                            if (groupCenter == null) {
                                groupCenter = pos;
                            }

                            broadcastDebugMessage(world, sessionId, sessionStyle, String.format("§a✅ [普通诞生成功] 规则: %s | 类型: %s | 序号: %d/%d | 物理坐标: %s | 当前规则计数: %d", ruleName, type.getDescriptionId(), spawnedThisTick, amount, pos.toShortString(), state.getCount()), false);

                            if (c.max_this != -1 && state.getCount() >= getScaled(c.max_this)) {
                                return;
                            }
                        } else {
                            busySpawning = null;
                            state.markSpawned(1);
                            spawnedThisTick++;
                            if (groupCenter == null) {
                                groupCenter = pos;
                            }

                            broadcastDebugMessage(world, sessionId, sessionStyle, String.format("§6👑 [神化拦截升格] 规则: %s 投放的普通实体被神化劫持并已成功生成为世界BOSS！", ruleName), false);

                            if (c.max_this != -1 && state.getCount() >= getScaled(c.max_this)) {
                                return;
                            }
                        }
                    } else if (isDebugTick) {
                        boolean isAir = world.getBlockState(pos).isAir();

                        // ===== 环境参数反馈 =====
                        String blockLightExpect = String.format("[%d ~ %d]", c.min_block_light, c.max_block_light);
                        String skyLightExpect = String.format("[%d ~ %d]", c.min_sky_light, c.max_sky_light);

                        broadcastDebugMessage(world, sessionId, sessionStyle,
                                String.format("§c🛑 环境熔断：规则 [%s] 坐标 %s 被拒。探测指标 -> " +
                                                "方块光照: %d (允许: %s, 检查: %b) | " +
                                                "天空光照: %d (允许: %s, 检查: %b) | " +
                                                "内部为空气: %b | 难度非和平: %b",
                                        ruleName, pos.toShortString(),
                                        currentBlockLight, c.check_block_light ? blockLightExpect : "未限制", c.check_block_light,
                                        currentSkyLight, c.check_sky_light ? skyLightExpect : "未限制", c.check_sky_light,
                                        isAir, (world.getDifficulty() != Difficulty.PEACEFUL)),
                                true);
                    }
                } catch (Exception e) {
                    // An exception ends only this try; it is logged with the session id and the
                    // loop goes on.
                    LOGGER.error("[SpawnerDebug][" + sessionId + "] ❌ 致命错误：推进生命周期时抛出内核异常！", e);
                }
            }
        }
    }

    /**
     * Picks a mob id by weight; null when there are no mobs, and the first mob when weights is
     * missing or shorter than mobs. Example: weights [1, 3] give a total of 4; a roll of 2.0
     * passes 1 and lands under 4, so the second mob is picked.
     */
    @Nullable
    private static String selectMobByWeight(SpawnerBuild.Rule rule) {
        if (rule.mobs == null || rule.mobs.length <= 0) {
            return null;
        }
        if (rule.weights == null || rule.weights.length < rule.mobs.length) {
            return rule.mobs[0];
        }
        float total = 0.0F;
        for (float w : rule.weights) {
            total += w;
        }
        float roll = ModUtils.safeRandom.nextFloat() * total;
        float running = 0.0F;
        for (int i = 0; i < rule.mobs.length; i++) {
            running += rule.weights[i];
            if (roll <= running) {
                return rule.mobs[i];
            }
        }
        // Reached when the roll passes every mob's running sum; the first mob is then returned.
        return rule.mobs[0];
    }

    /**
     * Picks one random player and tries up to 40 random columns in a box around them. Each column
     * is snapped to the heightmap top and must pass the height, ground, distance and vertical-gap
     * checks. Returns null when no players are present, when the local limit is hit, or when all
     * 40 tries fail.
     */
    @Nullable
    private static BlockPos getRandomPosition(ServerLevel world, @Nullable EntityType<?> type, SpawnerBuild.ConditionSection c, @Nullable BlockPos groupCenter, int groupDist, String sessionId, String sessionStyle) {
        List<? extends Player> players = world.players();
        if (players.isEmpty()) {
            return null;
        }
        Player player = players.get(ModUtils.safeRandom.nextInt(players.size()));
        boolean isDebugTick = world.getGameTime() % 100 == 0;

        // The max_local limit is checked once per call, over a box grown by 64 blocks around the
        // chosen player.
        if (type != null && c.max_local != -1) {
            Box localBox = new Box(player.blockPosition()).expand(64);
            if (checkLocalLimit(world, type, c, localBox)) {
                if (isDebugTick) {
                    broadcastDebugMessage(world, sessionId, sessionStyle, "§c⚠️ 寻地拦截：玩家周边局部实体超标 (max_local 限制)", true);
                }
                return null;
            }
        }

        int chunkFailed = 0;
        int groundFailed = 0;
        int distanceFailed = 0;
        int heightFailed = 0;

        Box spawnBox = createSpawnBox(c, player.blockPosition());
        for (int i = 0; i < 40; i++) {
            // When groupCenter is set, Box.randomPos is given it together with the group distance.
            BlockPos pos = spawnBox.randomPos(ModUtils.safeRandom, groupCenter, groupDist);
            if (!world.hasChunkAt(pos)) {
                chunkFailed++;
                continue;
            }

            // force_surface uses the heightmap that ignores leaves; otherwise WORLD_SURFACE. The
            // returned Y is the first position above that top block.
            Heightmap.Types heightmap = c.force_surface ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : Heightmap.Types.WORLD_SURFACE;
            int y = world.getHeight(heightmap, pos.getX(), pos.getZ());
            BlockPos target = new BlockPos(pos.getX(), y, pos.getZ());

            if ((c.min_height != -1 && target.getY() < c.min_height) || (c.max_height != -1 && target.getY() > c.max_height)) {
                heightFailed++;
                continue;
            }

            // Both ground checks test the block under the target: sturdy needs a full upward face,
            // valid_spawn needs a block that occludes.
            if (c.sturdy && !world.getBlockState(target.below()).isFaceSturdy(world, target.below(), Direction.UP)) {
                groundFailed++;
                continue;
            }
            if (c.valid_spawn && !world.getBlockState(target.below()).canOcclude()) {
                groundFailed++;
                continue;
            }

            // The squared 3D distance from the block center to the player is compared with squared
            // limits, e.g. max_dist 40 allows up to 1600.
            double distSq = target.distToCenterSqr(player.getX(), player.getY(), player.getZ());
            if (c.min_dist != -1 && distSq < (double) c.min_dist * c.min_dist) {
                distanceFailed++;
                continue;
            }
            if (c.max_dist != -1 && distSq > (double) c.max_dist * c.max_dist) {
                distanceFailed++;
                continue;
            }

            // The player's Y is truncated before the vertical gap is taken.
            int verticalDist = Math.abs(target.getY() - (int) player.getY());
            if (c.vertical_min_dist != -1 && verticalDist < c.vertical_min_dist) {
                distanceFailed++;
                continue;
            }
            if (c.vertical_max_dist != -1 && verticalDist > c.vertical_max_dist) {
                distanceFailed++;
                continue;
            }

            return target;
        }

        // The counters say how each of the 40 tries failed; they are reported only on debug ticks.
        if (isDebugTick) {
            broadcastDebugMessage(world, sessionId, sessionStyle,
                    String.format("§c⚠️ 寻地熔断 (40次尝试全部失败) -> 区块未载入:%d次 | 地表或固体校验失败:%d次 | 距离校验失败:%d次 | 高度区间越界:%d次",
                            chunkFailed, groundFailed, distanceFailed, heightFailed), true);
        }
        return null;
    }

    /**
     * no_restrictions skips every check. Otherwise the order is: night, block light, sky light,
     * liquid and air, peaceful difficulty, then collision and the NeoForge spawn-position event.
     * Any failure returns false.
     */
    private static boolean canFinalize(ServerLevel world, Mob mob, SpawnerBuild.ConditionSection c) {
        if (c.no_restrictions) {
            return true;
        }
        BlockPos pos = mob.blockPosition();

        if (c.is_night && !world.isNight()) {
            return false;
        }
        // When is_night is set and it is night, sky light is not checked, so night rules ignore
        // the sky light bounds.
        boolean skipSkyCheck = c.is_night && world.isNight();

        // 1. 方块光照拦截 (无光源 = 0，需要黑暗环境请设置 max_block_light: 0)
        if (c.check_block_light) {
            int blockLight = world.getBrightness(LightLayer.BLOCK, pos);
            if (c.min_block_light != -1 && blockLight < c.min_block_light) {
                return false;
            }
            if (c.max_block_light != -1 && blockLight > c.max_block_light) {
                return false;
            }
        }

        // 2. 天空光照拦截 (露天 = 15，完全无阳光/下界/地下 = 0，需要地下或下界请从配置设为 0)
        if (!skipSkyCheck && c.check_sky_light) {
            int skyLight = world.getBrightness(LightLayer.SKY, pos);
            if (c.min_sky_light != -1 && skyLight < c.min_sky_light) {
                return false;
            }
            if (c.max_sky_light != -1 && skyLight > c.max_sky_light) {
                return false;
            }
        }

        // in_liquid looks at any fluid in the whole bounding box; in_water and in_lava look only
        // at the fluid in the mob's own block.
        if (c.in_liquid && !world.containsAnyLiquid(mob.getBoundingBox())) {
            return false;
        }
        if (c.in_water && !world.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        if (c.in_lava && !world.getFluidState(pos).is(FluidTags.LAVA)) {
            return false;
        }
        if (c.in_air && !world.getBlockState(pos).isAir()) {
            return false;
        }
        // Any Enemy is refused on Peaceful, whatever the rule says.
        if (mob instanceof Enemy && world.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }

        // 底层 NeoForge 事件截杀与阻挡碰撞校验
        return mob.checkSpawnObstruction(world) && EventHooks.checkSpawnPosition(mob, world, MobSpawnType.NATURAL);
    }

    /**
     * Counts living entities of the given type in the box and returns true, meaning blocked, when
     * the count reaches the scaled max_local. The counter is an AtomicInteger so the lambda can
     * change it.
     */
    private static boolean checkLocalLimit(ServerLevel world, EntityType<?> type, SpawnerBuild.ConditionSection c, Box box) {
        int limit = getScaled(c.max_local);
        AtomicInteger count = new AtomicInteger(0);
        world.getEntities().get(type, box.toAABB(), found -> {
            if (found.isAlive()) {
                count.incrementAndGet();
            }
            return AbortableIterationConsumer.Continuation.CONTINUE;
        });
        return count.get() >= limit;
    }

    /**
     * Returns null when the biome has no spawn entries for the category; the pick uses the level's
     * own random, not safeRandom.
     */
    private static EntityType<?> selectTypeFromBiome(ServerLevel world, BlockPos pos, MobCategory category) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> spawners = world.getBiome(pos).value().getMobSettings().getMobs(category);
        return spawners.isEmpty() ? null : spawners.getRandom(world.random).map(data -> data.type).orElse(null);
    }

    /**
     * Square around the center with a half width of max_dist + 5, or 128 when max_dist is -1, and
     * Y from 0 to 256. Example: max_dist 40 at x = 100 covers x from 55 to 145.
     */
    private static Box createSpawnBox(SpawnerBuild.ConditionSection c, BlockPos center) {
        int r = c.max_dist != -1 ? c.max_dist + 5 : 128;
        return new Box(center.getX() - r, 0, center.getZ() - r, center.getX() + r, 256, center.getZ() + r);
    }

    /**
     * Any negative base returns -1 and keeps the limit off. In BLOOD mode the base is multiplied
     * by spawn_weight and truncated: 10 × 1.5 = 15, and 5 × 0.5 = 2.
     */
    private static int getScaled(int base) {
        if (base <= -1) {
            return -1;
        }
        if (AllSyncValue.Instance.mode == ModeEventType.BLOOD) {
            return (int) (base * ConfigData.dimensionConfigData.spawn_weight);
        }
        return base;
    }
}
