/*
 * Adds one collapsed sub-category of display settings from a ScreenBuild to a Cloth Config
 * category: two toggles, a text field and two integer fields, each writing back to its own field
 * of that object on save.
 */
package com.solsanor.client.config.category;

import com.solsanor.client.config.data.ScreenBuild;

import java.util.Collection;
import java.util.LinkedList;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry;
import me.shedaniel.clothconfig2.gui.entries.StringListEntry;

import net.minecraft.network.chat.Component;

public class ScreenCategory {
    /**
     * t must be a ScreenBuild or the cast throws; nothing is stored between calls, so each call
     * builds fresh entries bound to the given object.
     */
    public static <T> void CreateCategory(ConfigCategory category, ConfigEntryBuilder builder, T t) {
        ScreenBuild datum = (ScreenBuild) t;
        var listEntries = builder.startSubCategory(Component.m_237113_("界面配置"))
                .setTooltip(Component.m_237113_("使功能生效."))
                .setExpanded(false);
        // Entries are gathered by kind and added in that order, so on screen all toggles come
        // first, then the text field, then the two integers, whatever order they are built in.
        Collection<BooleanListEntry> toggles = new LinkedList<>();
        Collection<StringListEntry> textFields = new LinkedList<>();
        Collection<IntegerListEntry> intFields = new LinkedList<>();
        // Reset targets here are fixed rather than taken from the ScreenBuild: true for both
        // toggles, an empty text, 2 for x and 5 for y.
        toggles.add(
                builder.startBooleanToggle(Component.m_237115_("endofday.screen.enable"), datum.showHud)
                        .setDefaultValue(true)
                        .setSaveConsumer(
                                (newValue) -> {
                                    datum.showHud = newValue;
                                }
                        )
                        .build()
        );
        toggles.add(
                builder.startBooleanToggle(Component.m_237115_("endofday.screen.enable.join"), datum.isShowJoin)
                        .setDefaultValue(true)
                        .setSaveConsumer(
                                (newValue) -> {
                                    datum.isShowJoin = newValue;
                                }
                        )
                        .build()
        );

        textFields.add(
                builder.startStrField(Component.m_237115_("endofday.screen.join.key"), datum.joinKey)
                        .setDefaultValue("")
                        .setSaveConsumer(
                                (newValue) -> {
                                    datum.joinKey = newValue;
                                }
                        )
                        .build()
        );
        intFields.add(
                builder.startIntField(Component.m_237115_("endofday.screen.x"), datum.x)
                        .setDefaultValue(2)
                        .setSaveConsumer(
                                (newValue) -> {
                                    datum.x = newValue;
                                }
                        )
                        .build()
        );
        intFields.add(
                builder.startIntField(Component.m_237115_("endofday.screen.y"), datum.y)
                        .setDefaultValue(5)
                        .setSaveConsumer(
                                (newValue) -> {
                                    datum.y = newValue;
                                }
                        )
                        .build()
        );
        listEntries.addAll(toggles);
        listEntries.addAll(textFields);
        listEntries.addAll(intFields);
        // Building the sub-category turns it into a single entry, so the five fields appear nested
        // inside it rather than directly in the category.
        category.addEntry(listEntries.build());
    }
}
