/*
 * Derives the season and temperature from the shared day counter and time of day in
 * AllSyncValue.Instance and writes both back to it. tickSeasonSystem places the day in a 120-day
 * year of four 30-day seasons, announces a change and resets weather when the season differs from
 * the stored one, then sets temperature from a yearly sine wave plus per-day noise.
 * getSeasonFromTemperature works the other way, removing the same noise and using the curve's
 * rising or falling phase to infer a season from a temperature.
 */
package com.solsanor.weather;

import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.ModeEventType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.ServerLevelData;

public class SeasonManager {

    public static final int DAYS_PER_SEASON = 30;
    public static final int TOTAL_YEAR_DAYS = DAYS_PER_SEASON * 4;

    // 全年平均温度
    private static final float YEARLY_AVERAGE_TEMP = 12.0f;

    // 设计摆幅：25度
    private static final float TEMP_AMPLITUDE = 25.0f;

    /**
     * Temperature peaks at day index 45, where the sine reaches 1 and gives 12 + 25 = 37, and
     * bottoms at 105 with -13; noise adds up to ±1.5 and changes only with the whole day.
     */
    public static void tickSeasonSystem(ServerLevel world) {
        if (!ConfigData.isDayEnable("enable_temp") || !ConfigData.isModeEnable("enable_temp")) return;
        long currentDayInt = AllSyncValue.Instance.day;
        // Fractional position in the year, e.g. day 125 at time 6000 gives 5 + 0.25 = 5.25; the
        // sine wave uses this so the trend moves smoothly within a day.
        double currentDayIdx = (currentDayInt % TOTAL_YEAR_DAYS) + (AllSyncValue.Instance.time / 24000.0);
        // One-based, so day 29 gives 30 and is still spring, while day 30 gives 31 and starts
        // summer.
        long yearDayInt = (currentDayInt % TOTAL_YEAR_DAYS) + 1;

        SeasonType currentSeason;
        if (yearDayInt <= DAYS_PER_SEASON) currentSeason = SeasonType.SPRING;
        else if (yearDayInt <= DAYS_PER_SEASON * 2) currentSeason = SeasonType.SUMMER;
        else if (yearDayInt <= DAYS_PER_SEASON * 3) currentSeason = SeasonType.AUTUMN;
        else currentSeason = SeasonType.WINTER;

        // Comparing against the stored season means onSeasonChange runs only on a transition, not
        // every tick.
        if (AllSyncValue.Instance.currentSeason != currentSeason) {
            SeasonType oldSeason = AllSyncValue.Instance.currentSeason;
            AllSyncValue.Instance.currentSeason = currentSeason;
            onSeasonChange(world, oldSeason, currentSeason);
        }

        // =================================================================
        // 正弦波逻辑
        // =================================================================

        // 右移 15 天，使第 45 天成为理论峰值点
        double radians = 2.0 * Math.PI * (currentDayIdx - (TOTAL_YEAR_DAYS / 8.0)) / TOTAL_YEAR_DAYS;

        // 计算趋势温度 (全年基准 12度，加上摆幅)
        float baseCurveTemp = YEARLY_AVERAGE_TEMP + (float) (Math.sin(radians) * TEMP_AMPLITUDE);

        // 叠加小噪点 (每天微调)
        float dailyNoise = (float) (Math.sin(yearDayInt * 0.5) * 1.5);

        // 最终结果
        AllSyncValue.Instance.temperature = baseCurveTemp + dailyNoise;
    }

    /**
     * world is only null-checked; the season is inferred from the temperature and the shared day
     * and time, e.g. index 60 on the falling side gives a trend of about 29.7, above 27, so
     * SUMMER.
     */
    public static SeasonType getSeasonFromTemperature(ServerLevel world, float currentTemp) {
        if (world == null) return SeasonType.SPRING;

        long currentDayInt = AllSyncValue.Instance.day;
        double currentDayIdx = (currentDayInt % TOTAL_YEAR_DAYS) + (AllSyncValue.Instance.time / 24000.0);
        long yearDayInt = (currentDayInt % TOTAL_YEAR_DAYS) + 1;

        // 计算当前日的噪点分量
        float dailyNoise = (float) (Math.sin(yearDayInt * 0.5) * 1.5);

        // 剥离噪点，还原出没有杂波的原始趋势温度
        float baseTemp = currentTemp - dailyNoise;

        // =================================================================
        // 跨年连续性判断：
        // 假设周期是 120天。
        // 区间判定：currentDayIdx > 105 或者 <= 45 都算作上升期
        // =================================================================
        boolean isTemperatureRising = (currentDayIdx > (TOTAL_YEAR_DAYS * 0.875)) || (currentDayIdx <= (TOTAL_YEAR_DAYS * 0.375));

        // 即使 baseTemp 带入摆幅后，截距依然是 12.0
        if (baseTemp >= YEARLY_AVERAGE_TEMP) {
            // 【高于全年平均温度】
            if (isTemperatureRising) {
                // Above average while rising counts as spring however high the value is.
                return SeasonType.SPRING;
            } else {
                if (baseTemp > YEARLY_AVERAGE_TEMP + 15.0f) {
                    return SeasonType.SUMMER;
                } else {
                    return SeasonType.AUTUMN;
                }
            }
        } else {
            // 【低于全年平均温度】
            if (!isTemperatureRising) {
                return SeasonType.AUTUMN;
            } else {
                // Rising and below about -3 gives winter; the tiny offset puts exactly -3 on the
                // spring side.
                if (baseTemp < YEARLY_AVERAGE_TEMP - 15.0f - 0.000001f) {
                    return SeasonType.WINTER;
                } else {
                    return SeasonType.SPRING;
                }
            }
        }
    }

    /**
     * The announcement goes to each player in this world before either early return, so players
     * are told even when the weather is left alone.
     */
    private static void onSeasonChange(ServerLevel world, SeasonType from, SeasonType to) {
        Component msg = Component.literal("§b[世界] §f大地气候进入了全新的季节：§e" + to.getName());
        for (ServerPlayer player : world.players()) {
            player.sendSystemMessage(msg);
        }

        // During acid rain, or while a manual override deadline is still ahead of game time, the
        // weather is left untouched.
        if (AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN) {
            ModUtils.debug("【季节系统】当前正处于酸雨灾难事件中，避让当天季节初始天气，交予状态机。");
            return;
        }
        // 手动天气覆写期间不干预季节切换的天气处理
        if (EnvironmentManager.manualWeatherOverrideUntil > 0
                && world.getGameTime() < EnvironmentManager.manualWeatherOverrideUntil) {
            ModUtils.debug("【季节系统】手动天气覆写生效中，季节切换不覆盖天气");
            return;
        }

        ServerLevelData levelData = (ServerLevelData)world.getLevelData();

        switch (to) {
            case SUMMER:
                // Summer forces 24000 ticks of clear weather with no rain or thunder, and a zero
                // rain time.
                world.setWeatherParameters(24000, 0, false, false);
                levelData.setRainTime(0);
                break;
            case AUTUMN:
                // Autumn and winter start 24000 ticks of rain without thunder, clearing the
                // clear-weather timer.
                world.setWeatherParameters(0, 24000, true, false);
                levelData.setClearWeatherTime(0);
                levelData.setRainTime(24000);
                break;
            case WINTER:
                world.setWeatherParameters(0, 24000, true, false);
                levelData.setClearWeatherTime(0);
                levelData.setRainTime(24000);
                break;
            case SPRING:
                // Spring gives only 12000 ticks of clear weather, half of summer's.
                world.setWeatherParameters(12000, 0, false, false);
                levelData.setRainTime(0);
                break;
        }
    }
}
