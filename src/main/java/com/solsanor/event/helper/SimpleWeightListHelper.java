/*
 * register rebuilds all three lists from ConfigData's current fields and swaps each field in
 * whole. Readers using the getters therefore see either the previous list or the new one, never a
 * partial one. Settings changed by a later reload show up only after register is called again.
 */
package com.solsanor.event.helper;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.client.config.data.DropsBuild;
import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.config.ConfigData;

import net.minecraft.util.random.SimpleWeightedRandomList;

/**
 * Weighted lists built from the settings by register(): drop tables (each weighted by the sum of
 * its items' weights), TaCZ guns and invasion settings. Entries of weight 0 or less are left out.
 * Until register() runs the lists are empty.
 */
public class SimpleWeightListHelper {
    /**
     * Each field starts as an empty list, so a pick made before register finds nothing.
     */
    private static SimpleWeightedRandomList<DropsBuild.DropInfo> loot = SimpleWeightedRandomList.empty();
    private static SimpleWeightedRandomList<CommonBuild.TaczData> taczItems = SimpleWeightedRandomList.empty();
    private static SimpleWeightedRandomList<InvasionBuild.InvasionSettings> invasionSettings = SimpleWeightedRandomList.empty();

    public static void register() {
        SimpleWeightedRandomList.Builder<DropsBuild.DropInfo> lootBuilder = SimpleWeightedRandomList.builder();
        if (ConfigData.dropsConfigData != null && ConfigData.dropsConfigData.data != null) {
            for (DropsBuild.DropInfo info : ConfigData.dropsConfigData.data.values()) {
                if (info == null || info.items == null) continue;
                int weight = 0;
                // Example: items weighing 5, -2 and 3 give 5 + 0 + 3 = 8. A table whose items all
                // weigh 0 or less is left out.
                for (DropsBuild.DropItem item : info.items) weight += Math.max(0, item.weight);
                if (weight > 0) lootBuilder.add(info, weight);
            }
        }
        // Replaces the old list even when no table qualified, which leaves it empty.
        loot = lootBuilder.build();

        SimpleWeightedRandomList.Builder<CommonBuild.TaczData> taczBuilder = SimpleWeightedRandomList.builder();
        if (ConfigData.commonConfigData.taczData != null) {
            ConfigData.commonConfigData.taczData.values().forEach(data -> {
                // Unlike the drop tables, a gun entry uses its own weight directly.
                if (data != null && data.weight > 0) taczBuilder.add(data, data.weight);
            });
        }
        taczItems = taczBuilder.build();

        SimpleWeightedRandomList.Builder<InvasionBuild.InvasionSettings> invasionBuilder = SimpleWeightedRandomList.builder();
        if (ConfigData.invasionConfigData != null && ConfigData.invasionConfigData.invasionSettings != null) {
            ConfigData.invasionConfigData.invasionSettings.values().forEach(settings -> {
                if (settings != null && settings.weight > 0) invasionBuilder.add(settings, settings.weight);
            });
        }
        // The invasion keys are not kept here; only the settings objects are weighted.
        invasionSettings = invasionBuilder.build();
    }

    public static SimpleWeightedRandomList<DropsBuild.DropInfo> getLoot() {
        return loot;
    }

    public static SimpleWeightedRandomList<CommonBuild.TaczData> getTaczItems() {
        return taczItems;
    }

    public static SimpleWeightedRandomList<InvasionBuild.InvasionSettings> getInvasionSettings() {
        return invasionSettings;
    }
}
