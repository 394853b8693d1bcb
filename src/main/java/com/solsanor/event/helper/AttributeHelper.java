/*
 * Applies per-entity-type attribute formulas from ConfigData to living entities on the server.
 * clearAndBuildCache groups config entries by entity id and bumps a version number; attribute
 * flags a loaded entity, and tickUpdateAttributes throttles calls through a counter in persistent
 * data before evaluateAndApplyAttributes reevaluates, only on a first run, a day change or a new
 * cache version. Base values are backed up under orig_ keys before formulas change them and
 * restored when an entry's day window lapses or the global switch is off, keeping health at the
 * same fraction of max health. Until the cache is built, entities find no entries.
 */
package com.solsanor.event.helper;

import com.solsanor.client.config.data.AttributeBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.tools.ExpressionEvaluatorTool;
import com.solsanor.utils.type.AttributeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class AttributeHelper {

    // 核心运算缓存池：把配置表按实体ID分组成字典，避免每次 O(N) 查表带来的卡顿
    private static final Map<String, List<AttributeBuild.AttributeData>> ENTITY_ATTR_CACHE = new HashMap<>();
    /**
     * Bumped on each rebuild; entities store the value they last applied and compare it with this
     * one.
     */
    private static volatile long cacheVersion = 0;

    /**
     * 前置函数：在配置重载时调用，将配置表里的属性信息抽出来，按实体分类
     * 极大提升后置运算过程
     */
    public static void clearAndBuildCache() {
        ENTITY_ATTR_CACHE.clear();
        if (ConfigData.AttributeConfigData != null && ConfigData.AttributeConfigData.attributes != null) {
            for (AttributeBuild.AttributeData data : ConfigData.AttributeConfigData.attributes.values()) {
                // Entries with a null or blank EntityID are skipped; the key is the untrimmed
                // EntityID, so it must match getEntityTypeID's string exactly.
                if (data.EntityID == null || data.EntityID.trim().isEmpty()) continue;
                ENTITY_ATTR_CACHE.computeIfAbsent(data.EntityID, k -> new ArrayList<>()).add(data);
            }
        }
        // Bumping the version makes each entity's stored version differ, forcing reevaluation at
        // its next throttled run even on the same day.
        cacheVersion++;
    }

    /**
     * 第一步，注入标签，需要在实体加载的瞬时调用
     */
    public static void attribute(LivingEntity livingEntity) {
        if (livingEntity == null || livingEntity.level().isClientSide()) return;
        livingEntity.getPersistentData().putBoolean(ModUtils.KeyWraps("needs_first_attr_apply"), true);
    }

    /**
     * 计时器节流
     * 放置在tick事件中，在动态属性开启状态下约每5秒更新一次
     * 或是实体生成时需要立刻更新属性
     */
    public static void tickUpdateAttributes(LivingEntity livingEntity) {
        if (livingEntity == null || !livingEntity.isAlive() || livingEntity.level().isClientSide()) return;

        boolean isFirstTick = livingEntity.getPersistentData().getBoolean(ModUtils.KeyWraps("needs_first_attr_apply"));
        String timerKey = ModUtils.KeyWraps("attr_tick_timer");
        
        // 计时器节流：高频调用平摊到约每 5 秒 (100 刻) 更新一次。首次 Tick 绕过计时器强制立刻运行。
        int currentTimer = livingEntity.getPersistentData().getInt(timerKey);
        // The counter climbs from 0 to 100 and the run happens on the call that finds 100, so one
        // evaluation per 101 calls, about 5 seconds at one call per tick.
        if (!isFirstTick && currentTimer < 100) {
            livingEntity.getPersistentData().putInt(timerKey, currentTimer + 1);
            return; 
        }
        livingEntity.getPersistentData().putInt(timerKey, 0);

        evaluateAndApplyAttributes(livingEntity, isFirstTick);
    }
    
    /**
     * 属性框架的核心评估引擎
     */
    private static void evaluateAndApplyAttributes(LivingEntity livingEntity, boolean isFirstTick) {
        boolean globalEnabled = ConfigData.isModeEnable("attribute_enable") && ConfigData.isDayEnable("attribute");
        long currentDay = AllSyncValue.Instance.day;

        String stateLockKey = ModUtils.KeyWraps("attr_active_day_lock");
        // -1 marks an entity that has not been locked to a day, or whose lock was cleared when the
        // global switch went off.
        long activeLockedDay = livingEntity.getPersistentData().contains(stateLockKey) ? livingEntity.getPersistentData().getLong(stateLockKey) : -1L;
        
        // 版本追踪机制：如果配置重载没有改天数但改变了数值，通过版本号捕获，强制配表刷新
        String versionKey = ModUtils.KeyWraps("attr_cache_version");
        long storedVersion = livingEntity.getPersistentData().contains(versionKey) ? livingEntity.getPersistentData().getLong(versionKey) : -1L;
        // An entity never evaluated stores no version and reads -1, which cacheVersion, starting
        // at 0 and only incremented, never equals.
        boolean cacheChanged = storedVersion != cacheVersion;

        if (globalEnabled) {
            // 【状态拦截】：只有首次执行、游戏天数变化或配置缓存版本变化时，才会放行重新评估
            if (isFirstTick || activeLockedDay != currentDay || cacheChanged) {

                String entityId = ModUtils.getEntityTypeID(livingEntity.getType());
                List<AttributeBuild.AttributeData> configs = ENTITY_ATTR_CACHE.get(entityId);

                // With no entries the day is locked but the version is not stored, so cacheChanged
                // stays true and this lookup repeats at each throttled run.
                if (configs == null || configs.isEmpty()) {
                    livingEntity.getPersistentData().putLong(stateLockKey, currentDay);
                    if (isFirstTick) livingEntity.getPersistentData().remove(ModUtils.KeyWraps("needs_first_attr_apply"));
                    return;
                }

                // 【原初备份机制】第一步，我们先给实体的每一个原生属性拍个快照
                preBackupAllNativeAttributes(livingEntity);

                // 计算公式构建
                ExpressionEvaluatorTool eval = new ExpressionEvaluatorTool();
                // Variables are set once before the loop, so every formula sees values from before
                // this pass, not results of earlier entries.
                injectEntityAttributes(livingEntity, eval);

                // 记录升级前的血量比例，防止修改血上限时血量被无情抹零
                double oldMaxHealth = livingEntity.getMaxHealth();
                // The fraction is taken before any entry changes max health; health 10 of 20 gives
                // 0.5.
                double healthPercentage = livingEntity.getHealth() / oldMaxHealth;
                boolean maxHealthChanged = false;

                for (AttributeBuild.AttributeData data : configs) {
                    Holder<Attribute> attr = ModUtils.getAttribute(data.id);
                    if (attr == null) continue;
                    AttributeInstance instance = livingEntity.getAttribute(attr);
                    if (instance == null) continue;

                    // The window is inclusive at both ends: with start 3 and end 10 the formula
                    // applies on days 3 and 10, and the base is restored on day 11.
                    if (currentDay >= data.start && currentDay <= data.end) {
                        try {
                            String safeFormula = data.value.toLowerCase(Locale.ROOT);
                            double evaluatedValue = eval.evaluate(safeFormula);
                            // data.max caps only from above: a formula giving 45 with max 40
                            // applies 40, while any low or negative result passes unchanged.
                            double finalValue = Math.min(evaluatedValue, data.max);

                            // 触发 Modifier 统一注入引擎
                            ModUtils.setAttributeValue(livingEntity, attr, finalValue);

                            // Holders are compared by identity; this flags any entry that targets
                            // max health.
                            if (attr == Attributes.MAX_HEALTH) maxHealthChanged = true;
                        } catch (Exception e) {
                            // A failing formula is logged and leaves that attribute untouched; the
                            // remaining entries are still processed.
                            ModUtils.error(
                                    "动态属性公式解析异常！实体ID: {}, 属性: {}, 公式: {}, 错误信息: {}",
                                    entityId, data.id, data.value, e.getMessage()
                            );
                        }
                    } else {
                        // 不在生效天数区间内，恢复该属性的原生数值
                        restoreToOriginalValue(livingEntity, instance, data.id);
                        if (attr == Attributes.MAX_HEALTH) maxHealthChanged = true;
                    }
                }

                // 处理血量保底校准
                if (maxHealthChanged) {
                    // A first run sets full health; otherwise the saved fraction is reapplied, so
                    // 0.5 of a new max of 40 gives 20, never less than 1.
                    if (isFirstTick) {
                        // 刚刷出来的实体直接满血进入世界
                        livingEntity.setHealth(livingEntity.getMaxHealth());
                    } else {
                        // 动态升级期保持按百分比结算，最低保留 1 点血
                        float newHealth = (float) (livingEntity.getMaxHealth() * healthPercentage);
                        livingEntity.setHealth(Math.max(1.0f, newHealth));
                    }
                }

                if (isFirstTick) livingEntity.getPersistentData().remove(ModUtils.KeyWraps("needs_first_attr_apply"));
                livingEntity.getPersistentData().putLong(stateLockKey, currentDay);
                livingEntity.getPersistentData().putLong(versionKey, cacheVersion);
            }
        }
        else {
            // 【总开关自动断联】总开关被关闭时，立刻剔除本模组对该实体属性的影响，恢复原生数值
            if (activeLockedDay != -1L) {
                // This restore runs only while a day lock is set, and the lock is cleared to -1
                // afterwards, so switching off restores once rather than at every run.
                String entityId = ModUtils.getEntityTypeID(livingEntity.getType());
                List<AttributeBuild.AttributeData> configs = ENTITY_ATTR_CACHE.get(entityId);
                if (configs != null) {
                    double oldMaxHealth = livingEntity.getMaxHealth();
                    double healthPercentage = livingEntity.getHealth() / oldMaxHealth;
                    boolean maxHealthChanged = false;

                    for (AttributeBuild.AttributeData data : configs) {
                        Holder<Attribute> attr = ModUtils.getAttribute(data.id);
                        if (attr != null) {
                            AttributeInstance instance = livingEntity.getAttribute(attr);
                            if (instance != null) {
                                // 将指定属性退还到原生数值
                                restoreToOriginalValue(livingEntity, instance, data.id);
                                if (attr == Attributes.MAX_HEALTH) maxHealthChanged = true;
                            }
                        }
                    }
                    if (maxHealthChanged) {
                        float newHealth = (float) (livingEntity.getMaxHealth() * healthPercentage);
                        livingEntity.setHealth(Math.max(1.0f, newHealth));
                    }
                }
                livingEntity.getPersistentData().putLong(stateLockKey, -1L);
            }
            // The first-run flag is cleared even when nothing is applied, so later calls go
            // through the counter.
            if (isFirstTick) livingEntity.getPersistentData().remove(ModUtils.KeyWraps("needs_first_attr_apply"));
        }
    }

    // ================= 底层辅助、备份、还原引擎 =================

    private static void backupOriginalValue(LivingEntity entity, AttributeInstance instance, String attributeId) {
        String savedKey = ModUtils.KeyWraps("orig_" + attributeId);
        // Only the first backup is kept, so reevaluations never overwrite the original base with a
        // value this code set.
        if (!entity.getPersistentData().contains(savedKey)) {
            // 只记录基础值，不含各种 Modifier 加成，避免复加
            entity.getPersistentData().putDouble(savedKey, instance.getBaseValue());
        }
    }

    private static void restoreToOriginalValue(LivingEntity entity, AttributeInstance instance, String attributeId) {
        String savedKey = ModUtils.KeyWraps("orig_" + attributeId);
        // 如果能找到此属性的原值记录（说明被我们修改过），就调回原值
        if (entity.getPersistentData().contains(savedKey)) {
            double originalBaseValue = entity.getPersistentData().getDouble(savedKey);
            ModUtils.setAttributeValue(entity, instance.getAttribute(), originalBaseValue);
            // Removing the key after restoring lets the next application back up the base afresh.
            entity.getPersistentData().remove(savedKey); // 还原完毕销毁 NBT 本记录
        }
    }

    /**
     * Every AttributeType the entity has is backed up, not just configured ones; only configured
     * ids are later restored, and the restore key is built from data.id, so it must match this
     * registry key string.
     */
    private static void preBackupAllNativeAttributes(LivingEntity livingEntity) {
        for (AttributeType type : AttributeType.values()) {
            if (type.attribute != null) {
                AttributeInstance instance = livingEntity.getAttribute(type.attribute);
                if (instance != null) {
                    String attributeId = Objects.requireNonNull(BuiltInRegistries.ATTRIBUTE.getKey(type.attribute.value())).toString();
                    backupOriginalValue(livingEntity, instance, attributeId);
                }
            }
        }
    }

    private static void injectEntityAttributes(LivingEntity livingEntity, ExpressionEvaluatorTool eval) {
        eval.setVariable("day", AllSyncValue.Instance.day);

        double currentHealth = livingEntity.getHealth();
        // A dead or zero-health entity offers its max health as the health variable instead.
        if (currentHealth <= 0) currentHealth = livingEntity.getMaxHealth();

        eval.setVariable(AttributeType.health.name(), currentHealth);

        for (AttributeType type : AttributeType.values()) {
            // health was set from current health above, so its base value is skipped here.
            if (type == AttributeType.health) continue;
            if (type.attribute != null) {
                AttributeInstance instance = livingEntity.getAttribute(type.attribute);
                if (instance != null) {
                    String attributeId = Objects.requireNonNull(BuiltInRegistries.ATTRIBUTE.getKey(type.attribute.value())).toString();
                    String savedKey = ModUtils.KeyWraps("orig_" + attributeId);

                    // 使用原初值去做公式求解，避免属性在反复求解中无限叠加膨胀
                    double nativeBaseValue = livingEntity.getPersistentData().contains(savedKey) 
                            ? livingEntity.getPersistentData().getDouble(savedKey) 
                            : instance.getBaseValue();
                            
                    // The backed-up base is preferred, so a formula built on a base value does not
                    // compound on its own output across runs.
                    eval.setVariable(type.name(), nativeBaseValue);
                } else {
                    // An attribute the entity lacks still gets a variable, set to 0, so formulas
                    // naming it can evaluate.
                    eval.setVariable(type.name(), 0.0);
                }
            }
        }
    }
}
