package com.solsanor.event.data;

import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;

/**
 * The world state shared by the server logic, the client (through SyncValueDataPacker) and the
 * API. The server keeps it in the overworld's saved data; Instance holds the live values.
 */
public class AllSyncValue {
    public static AllSyncValue Instance = new AllSyncValue();

    /**
     * The mod's day counter, taken from the overworld clock.
     */
    public long day = 0L;
    /**
     * The tick within the current 24000-tick day.
     */
    public int time = 0;
    /**
     * The last daylight state seen by the server tick. Starting false makes the first tick of a
     * fresh world count as a dawn, which rolls the first night's event.
     */
    public boolean isDay = false;
    public ModeEventType mode = ModeEventType.TIME;
    public ModeEventType nextNightMode = ModeEventType.TIME;
    /**
     * Celsius.
     */
    public float temperature = 20.0f;
    /**
     * Null until the season system has run once.
     */
    public SeasonType currentSeason = null;
    /**
     * Grows by 240000 ticks at every dawn.
     */
    public long lastTotalTick = 0L;

    /**
     * Whole intervals of interval days in the recorded total ticks (24000 ticks a day). For
     * example, 720000 ticks are 30 days, which at an interval of 7 gives 4. An interval of 0 or
     * less gives the whole days.
     */
    public int calculateRetentionDays(int interval) {
        long days = lastTotalTick / 24000L;
        if (interval <= 0) return (int) days;
        return (int) (days / interval);
    }
}
