/*
 * Builds one editable list in a Cloth Config category from the day map of a Daybuild, where each
 * cell edits a start day and an end day. CreateCategory clears the cached pairs, stores the
 * object, copies the map into pairs with build and then creates the list entry from them. Field
 * edits change each pair's data, and the list's save consumer rebuilds the map from the cells.
 */
package com.solsanor.client.config.category;

import com.solsanor.client.config.data.Daybuild;
import com.solsanor.client.config.pair.PairI;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.entries.MultiElementListEntry;
import me.shedaniel.clothconfig2.gui.entries.NestedListListEntry;

import net.minecraft.network.chat.Component;

/**
 * 天数配置
 */
public class DayCategory {

    /**
     * One shared instance, so entries keeps its contents between calls until CreateCategory clears
     * it.
     */
    public static final DayCategory Category = new DayCategory();
    /**
     * Starting cells for the list entry, refilled by build from the map on each CreateCategory
     * call.
     */
    private ArrayList<PairI<String, Daybuild.DayData>> entries;
    /**
     * The settings being edited, which the list-level save consumer writes back into.
     */
    private Daybuild data;

    public DayCategory() {
        this.entries = new ArrayList<>();
    }

    /**
     * t must be a Daybuild or the cast throws. Clearing comes first because the shared instance
     * keeps earlier pairs, and data is set before create since the save consumer reads the field
     * only when it runs.
     */
    public <T> void CreateCategory(ConfigCategory category, ConfigEntryBuilder builder, T t) {
        this.entries.clear();
        this.data = (Daybuild) t;
        this.build(((Daybuild) t).data);
        this.create(category, builder);
    }

    /**
     * Resetting the list replaces all cells with a single pair holding a new DayData; the false
     * argument starts the list collapsed.
     */
    public void create(ConfigCategory category, ConfigEntryBuilder builder) {
        NestedListListEntry<
                PairI<String, Daybuild.DayData>,
                AbstractConfigListEntry<PairI<String, Daybuild.DayData>>
                >
                datas = new NestedListListEntry<>(
                Component.m_237113_("天数配置"),
                entries,
                false,
                Optional::empty,
                // Writes the list back into the map, so added and deleted cells reach it.
                (list) -> {
                    // Clearing before refilling drops the keys of deleted cells; pairs that share
                    // a key, such as several newly added cells, leave only the last one in the
                    // map.
                    data.data.clear();
                    list.forEach(p -> data.data.put(p.getLeft(), p.getRight()));
                },
                () -> Lists.newArrayList(new PairI<>("", new Daybuild.DayData())),
                builder.getResetButtonKey(),
                true,
                true,
                (elem, nestedListListEntry) -> {
                    // A null element means the user added a cell, so it gets its own fresh pair
                    // rather than one shared with other cells.
                    if (elem == null) {
                        PairI<String, Daybuild.DayData> newDefaultElemValue =
                                new PairI<>("", new Daybuild.DayData());
                        var entry = new MultiElementListEntry<>(
                                com.solsanor.utils.tools.Component.translatable(newDefaultElemValue.getRight().lang),
                                newDefaultElemValue,
                                Lists.newArrayList(
                                        builder.startIntField(Component.m_237115_("solsanor.day.tooltip"), newDefaultElemValue.getRight().day)
                                                .setSaveConsumer((newValue) -> {
                                                    newDefaultElemValue.getRight().day = newValue;
                                                })
                                                .setDefaultValue(newDefaultElemValue.getRight().DefaultValue)
                                                .build(),
                                        builder.startIntField(Component.m_237115_("solsanor.end.day.tooltip"), newDefaultElemValue.getRight().endDay)
                                                .setSaveConsumer((newValue) -> {
                                                    newDefaultElemValue.getRight().endDay = newValue;
                                                })
                                                .setDefaultValue(newDefaultElemValue.getRight().DefaultValue)
                                                .build()
                                ),
                                true
                        );
                        // Saving at once runs both field consumers, writing their starting values
                        // into the new pair.
                        entry.save();
                        return entry;
                    }
                    // An existing cell is titled by its lang key, and both fields write straight
                    // into elem's data.
                    MultiElementListEntry<PairI<String, Daybuild.DayData>> entry = new MultiElementListEntry<>(
                            Component.m_237115_(elem.getRight().lang),
                            elem,
                            Lists.newArrayList(
                                    builder.startIntField(Component.m_237115_("solsanor.day.tooltip"), elem.getRight().day)
                                            .setSaveConsumer((newValue) -> {
                                                elem.getRight().day = newValue;
                                            })
                                            .setDefaultValue(elem.getRight().DefaultValue)
                                            .build(),
                                    builder.startIntField(Component.m_237115_("solsanor.end.day.tooltip"), elem.getRight().endDay)
                                            .setSaveConsumer((newValue) -> {
                                                elem.getRight().endDay = newValue;
                                            })
                                            .setDefaultValue(elem.getRight().DefaultValue)
                                            .build()
                            ),
                            true
                    );
                    entry.save();
                    return entry;
                });
        // Runs the list consumer once, rebuilding the map from the cells that were just loaded
        // from it.
        datas.save();
        category.addEntry(datas);
    }


    /**
     * Entries are appended in the map's iteration order; the caller must clear entries first to
     * avoid duplicates.
     */
    public void build(Map<String, Daybuild.DayData> data) {
        data.forEach(
                (String k, Daybuild.DayData v) ->
                        this.entries.add(new PairI<String, Daybuild.DayData>(k, v))
        );
    }
}
