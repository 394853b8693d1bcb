/*
 * Keeps AllSyncValue.Instance in the overworld's data storage under one key. The holder itself has
 * no fields: load copies the tag into Instance, and save reads Instance at save time. Call sava
 * after changing Instance, or the change is not written.
 */
package com.solsanor.event.data;

import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The overworld's saved data holding AllSyncValue: written from AllSyncValue.Instance when the
 * world saves, and put back into it when the world loads.
 */
public class LevelDataSava extends SavedData {
    private static final String NAME = ModUtils.KeyWraps("level_data");

    public static LevelDataSava get(ServerLevel level) {
        // Always uses the overworld, whichever level is passed, so all dimensions share one
        // record. A world without saved data gets a new holder and Instance keeps its current
        // values. The null DataFixTypes means no data fixing is applied.
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(LevelDataSava::new, LevelDataSava::load, null), NAME);
    }

    private static LevelDataSava load(CompoundTag tag, HolderLookup.Provider registries) {
        AllSyncValue value = AllSyncValue.Instance;
        // A missing numeric or boolean key reads as 0 or false.
        value.day = tag.getLong("day");
        value.time = tag.getInt("time");
        value.isDay = tag.getBoolean("isDay");
        // A missing key reads as an empty string, which valueOf rejects with
        // IllegalArgumentException.
        value.mode = ModeEventType.valueOf(tag.getString("mode"));
        value.nextNightMode = ModeEventType.valueOf(tag.getString("nextNightMode"));
        value.temperature = tag.getFloat("temperature");
        // Mirrors save, which writes currentSeason only when it is non-null.
        value.currentSeason = tag.contains("currentSeason") ? SeasonType.valueOf(tag.getString("currentSeason")) : null;
        value.lastTotalTick = tag.getLong("lastTotalTick");
        return new LevelDataSava();
    }

    /**
     * Marks the data dirty, so the current AllSyncValue is written at the next save.
     */
    public void sava() {
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        AllSyncValue value = AllSyncValue.Instance;
        tag.putLong("day", value.day);
        tag.putInt("time", value.time);
        tag.putBoolean("isDay", value.isDay);
        tag.putString("mode", value.mode.name());
        tag.putString("nextNightMode", value.nextNightMode.name());
        tag.putFloat("temperature", value.temperature);
        if (value.currentSeason != null) tag.putString("currentSeason", value.currentSeason.name());
        tag.putLong("lastTotalTick", value.lastTotalTick);
        return tag;
    }
}
