/*
 * Adds a collapsed sub-category of on/off toggles to a Cloth Config category, one per entry in the
 * Enablebuild's Data map, and each toggle writes its new state back into that entry's enable field
 * on save.
 */
package com.solsanor.client.config.category;

import com.solsanor.client.config.data.Enablebuild;

import java.util.Collection;
import java.util.LinkedList;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;

import net.minecraft.network.chat.Component;

public class EnableCategory {
    /**
     * Static and keeps no state; t must be an Enablebuild or the cast throws. Toggles follow the
     * map's iteration order, use the entry's lang key as both label and tooltip, and reset to its
     * DefaultValue.
     */
    public static <T> void CreateCategory(ConfigCategory category, ConfigEntryBuilder builder, T t) {
        var switches = (Enablebuild) t;
        var listEntries = builder.startSubCategory(Component.m_237113_("模块开关"))
                .setTooltip(Component.m_237113_("使功能生效."))
                .setExpanded(false);
        Collection<BooleanListEntry> toggles = new LinkedList<>();
        switches.Data.forEach(
                (string, enableData) -> {
                    toggles.add(
                            builder.startBooleanToggle(Component.m_237115_(enableData.lang), enableData.enable)
                                    .setTooltip(Component.m_237115_(enableData.lang))
                                    .setDefaultValue(enableData.DefaultValue)
                                    .setSaveConsumer(
                                            (newValue) -> {
                                                enableData.enable = newValue;
                                            }
                                    )
                                    .build()
                    );
                }
        );

        listEntries.addAll(toggles);
        category.addEntry(listEntries.build());
    }
}
