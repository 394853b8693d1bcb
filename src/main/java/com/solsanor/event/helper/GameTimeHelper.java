/*
 * Chooses one configured broadcast message for the current day, time slot and night mode, and
 * pushes it to every client together with the current synced values. update filters all
 * language-message entries, orders the matching entries by weight, and passes them to
 * selectWeighted for a weighted random draw. When the time slot is DAY and at least one entry
 * matched, it also clears the armor helper's cache.
 */
package com.solsanor.event.helper;

import com.solsanor.client.config.data.LanguageBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.helper.armor.ArmorHelper;
import com.solsanor.network.Network;
import com.solsanor.network.packer.s2c.SyncValueDataPacker;
import com.solsanor.utils.type.LevelTimeType;
import com.solsanor.utils.type.ModeEventType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class GameTimeHelper {

    public static void update(MinecraftServer server, ServerLevel level, long day, LevelTimeType time, boolean isDay, ModeEventType mode, double bpblood) {
        List<LanguageBuild.LanguageMsgData> matches = new ArrayList<>();

        for (LanguageBuild.LanguageMsgData msgData : ConfigData.languageMsgConfigData.data.values()) {
            // Entries with time NONE are never broadcast. The day must lie within [day, endDay],
            // both ends included, and both eventMode and time must equal the arguments.
            if (msgData.time == LevelTimeType.NONE) continue;

            if (day < msgData.day || day > msgData.endDay) continue;

            if (msgData.eventMode != mode) continue;

            if (msgData.time != time) continue;

            // 如果通过上述所有检查，则将其加入候选列表
            matches.add(msgData);
        }

        // 如果没有找到任何匹配的候选消息，则不执行任何操作
        if (matches.isEmpty()) {
            return;
        }

        // 对候选列表进行排序，权重高的在前
        matches.sort(Comparator.comparingInt((LanguageBuild.LanguageMsgData m) -> m.weight).reversed());

        // 根据权重和随机数从候选列表中选择一个最终的消息数据
        LanguageBuild.LanguageMsgData matchedData = selectWeighted(matches, level.getRandom());

        // Reached only when some entry matched, so the cache is not cleared on days without
        // candidates. It is cleared even when the chosen message turns out blank. The descending
        // sort above only changes which roll ranges map to which entries; it does not change the
        // odds.
        if (time == LevelTimeType.DAY) {
            ArmorHelper.clearCache();
        }
        if (matchedData.msg == null || matchedData.msg.trim().isEmpty()) {
            return;
        }

        // Only the message and the mode and isDay arguments come from this call. Every other field
        // is copied from AllSyncValue.Instance, so the packet resends the current values, and the
        // literal true is a fixed flag.
        Network.sendToAllClient(new SyncValueDataPacker(
                AllSyncValue.Instance.temperature,
                matchedData.msg,
                AllSyncValue.Instance.day,
                AllSyncValue.Instance.time,
                mode,
                isDay,
                true, AllSyncValue.Instance.nextNightMode, AllSyncValue.Instance.currentSeason
        ));
    }

    /**
     * Each candidate owns a slice of [0, total) as wide as its weight, and weights below 1 count
     * as 1, so every candidate can be drawn. Example: weights 5, 3 and 0 give a total of 9; a roll
     * of 0–4 picks the first, 5–7 the second and 8 the third.
     */
    private static LanguageBuild.LanguageMsgData selectWeighted(List<LanguageBuild.LanguageMsgData> matches, RandomSource random) {
        int totalWeight = 0;

        for (LanguageBuild.LanguageMsgData m : matches) {
            totalWeight += Math.max(1, m.weight);
        }

        if (totalWeight <= 0) return matches.get(0);
        int roll = random.nextInt(totalWeight);
        int accumulated = 0;
        for (LanguageBuild.LanguageMsgData m : matches) {
            accumulated += Math.max(1, m.weight);
            if (roll < accumulated) return m;
        }
        return matches.get(matches.size() - 1);
    }
}
