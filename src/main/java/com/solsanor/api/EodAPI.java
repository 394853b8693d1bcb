/*
 * Provides a static facade over the shared AllSyncValue.Instance state for day, time, temperature,
 * season and the day/night mode, plus the player money component held by bunkercore. Reads return
 * the current fields as they are, and the mode-name getters fall back to "NONE" when the mode is
 * null. Writes enforce one cross rule: acid rain cannot be set as the current or the next mode in
 * winter, and switching to winter turns a running acid rain into TIME. Temperature is clamped on
 * write, and setCurrentDay also moves the overworld clock, so it needs a running server.
 */
package com.solsanor.api;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.com.bunkercore.capability.BunkerCoreCapabilityProvider;
import org.com.bunkercore.capability.EconomyComponent;
import org.com.bunkercore.capability.IBunkercoreData;
import org.com.bunkercore.talent.TalentCostHandler;

/**
 * Solsanor 模组公共 API 门面类
 */
public class EodAPI {
    /**
     * All getters and setters read or write the shared AllSyncValue.Instance directly;
     * setCurrentDay also moves the overworld clock. The only checks are the ones in each setter.
     */
    private EodAPI() {
    }

    // ===================== 查询方法 =====================

    /**
     * 获取当前游戏天数
     */
    public static long getCurrentDay() {
        return AllSyncValue.Instance.day;
    }

    /**
     * 获取当前游戏时间
     */
    public static int getCurrentTime() {
        return AllSyncValue.Instance.time;
    }

    /**
     * 判断是否为白天
     */
    public static boolean isDay() {
        return AllSyncValue.Instance.isDay;
    }

    /**
     * 按给定间隔计算保留天数
     */
    public static int getRetentionDays(int interval) {
        return AllSyncValue.Instance.calculateRetentionDays(interval);
    }

    /**
     * 获取指定玩家的货币组件
     */
    public static EconomyComponent moneyOf(ServerPlayer player) {
        // Reads the bunkercore attachment and casts its "money" component to EconomyComponent; a
        // component of another type there would throw ClassCastException.
        IBunkercoreData cap = player.getData((AttachmentType<IBunkercoreData>) BunkerCoreCapabilityProvider.PLAYER_VALUE.get());
        return (EconomyComponent) cap.getCapability().getComponent("money");
    }

    /**
     * 获取客户端缓存的玩家货币值
     */
    public static float getOfMoney() {
        // Client-side cached value looked up by the "money" key, separate from the server-side
        // component that moneyOf returns.
        return TalentCostHandler.getClientValue("money");
    }

    /**
     * 获取环境温度(摄氏度)
     */
    public static float getTemperature() {
        return AllSyncValue.Instance.temperature;
    }

    /**
     * 获取当前季节
     */
    public static SeasonType getSeason() {
        return AllSyncValue.Instance.currentSeason;
    }

    /**
     * 判断当前是否为冬季
     */
    public static boolean isWinter() {
        return AllSyncValue.Instance.currentSeason == SeasonType.WINTER;
    }

    /**
     * 判断当前是否为夏季
     */
    public static boolean isSummer() {
        return AllSyncValue.Instance.currentSeason == SeasonType.SUMMER;
    }

    /**
     * 获取当前昼夜模式类型
     */
    public static ModeEventType getModeType() {
        return AllSyncValue.Instance.mode;
    }

    /**
     * 获取当前昼夜模式名
     */
    public static String getMode() {
        return AllSyncValue.Instance.mode != null ? AllSyncValue.Instance.mode.name() : "NONE";
    }

    /**
     * 获取下一个夜晚模式类型
     */
    public static ModeEventType getNextNightModeType() {
        return AllSyncValue.Instance.nextNightMode;
    }

    /**
     * 获取下一个夜晚模式名
     */
    public static String getNextNightMode() {
        return AllSyncValue.Instance.nextNightMode != null ? AllSyncValue.Instance.nextNightMode.name() : "NONE";
    }

    /**
     * 判断当前是否处于酸雨事件中
     */
    public static boolean isAcidRainEventActive() {
        return AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN;
    }

    // ===================== 修改方法 =====================

    /**
     * 设置当前昼夜模式类型
     */
    public static boolean setMode(ModeEventType modeType) {
        // Null is rejected with false, so this overload can never clear the current mode.
        if (modeType == null)
            return false;
        if (modeType == ModeEventType.ACID_RAIN && AllSyncValue.Instance.currentSeason == SeasonType.WINTER) {
            return false;
        }
        AllSyncValue.Instance.mode = modeType;
        return true;
    }

    /**
     * 设置当前昼夜模式（按名称）
     */
    public static boolean setMode(String modeName) {
        try {
            // Matching ignores case through toUpperCase, so "acid_rain" becomes ACID_RAIN and then
            // still faces the winter check. An unknown name makes valueOf throw
            // IllegalArgumentException, which becomes false.
            ModeEventType type = ModeEventType.valueOf(modeName.toUpperCase());
            return setMode(type);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 设置下一个夜晚模式类型
     */
    public static boolean setNextNightMode(ModeEventType modeType) {
        // Unlike setMode, null passes here and clears the next night mode, which getNextNightMode
        // then reports as "NONE".
        if (modeType == ModeEventType.ACID_RAIN && AllSyncValue.Instance.currentSeason == SeasonType.WINTER) {
            return false;
        }
        AllSyncValue.Instance.nextNightMode = modeType;
        return true;
    }

    /**
     * 设置当前季节
     */
    public static void setSeason(SeasonType seasonType) {
        if (seasonType == null)
            return;
        AllSyncValue.Instance.currentSeason = seasonType;
        // 如果进入冬季且当前是酸雨模式，则立即结束酸雨事件
        if (seasonType == SeasonType.WINTER && AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN) {
            // Only the current mode is replaced; a next night mode already set to ACID_RAIN is
            // left as it is.
            AllSyncValue.Instance.mode = ModeEventType.TIME;
        }
    }

    /**
     * 设置环境温度（摄氏度）
     */
    public static void setTemperature(float celsiusTarget) {
        // JOML's clamp takes (min, max, value), so 150 becomes 100 and -120 becomes -100.
        AllSyncValue.Instance.temperature = org.joml.Math.clamp(-100f, 100f, celsiusTarget);
    }

    /**
     * 手动设置当前天数
     */
    public static void setCurrentDay(long day) {
        // Negative days are ignored without any signal to the caller. The overworld clock moves to
        // the dawn of that day, as /solsanor daysystem set does, since the server tick reads the
        // day from it.
        if (day >= 0L) {
            AllSyncValue.Instance.day = day;
            // day times 24000 ticks puts the clock at the start of that day, for example day 3
            // gives 72000.
            ServerLifecycleHooks.getCurrentServer().overworld().setDayTime(day * 24000L);
        }
    }
}
