package com.solsanor.event.helper.invasion;

import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.helper.SimpleWeightListHelper;
import com.solsanor.utils.ModUtils;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.util.random.WeightedEntry;

public class InvasionHelper {

    /**
     * A normal invasion attempt for the player: none while the last one the player got is less
     * than max_time ticks ago; otherwise one of the settings whose day, time of day and dimension
     * fit is picked by weight and starts at its probability, with InvasionCount waves.
     * Returns whether an invasion started.
     */
    public static boolean tryExecuteInvasion(ServerPlayer player) {
        if (player == null) return false;
        ServerLevel level = player.serverLevel();
        CompoundTag data = player.getPersistentData();
        String lastKey = ModUtils.KeyWraps("last_invasion");
        long now = level.getGameTime();
        if (data.contains(lastKey) && now - data.getLong(lastKey) < ConfigData.invasionConfigData.max_time) return false;

        long day = AllSyncValue.Instance.day;
        long time = level.getDayTime() % 24000L;
        String dim = ModUtils.getDimensionKeyName(level);
        SimpleWeightedRandomList.Builder<InvasionBuild.InvasionSettings> eligible = SimpleWeightedRandomList.builder();
        for (WeightedEntry.Wrapper<InvasionBuild.InvasionSettings> entry : SimpleWeightListHelper.getInvasionSettings().unwrap()) {
            InvasionBuild.InvasionSettings s = entry.data();
            if (day >= s.day_ && day <= s.end_day && time >= s.time_range.min && time <= s.time_range.max
                    && s.dim != null && Arrays.asList(s.dim).contains(dim)) {
                eligible.add(s, entry.getWeight().asInt());
            }
        }
        Optional<InvasionBuild.InvasionSettings> picked = eligible.build().getRandomValue(level.random);
        if (picked.isEmpty() || level.random.nextFloat() >= picked.get().probability) return false;

        data.putLong(lastKey, now);
        InvasionManager.startInvasionTask(player, picked.get(), Math.max(1, InvasionManager.roll(level.random, picked.get().InvasionCount)));
        return true;
    }
}
