/*
 * Builds two editable list sections of a Cloth Config category from a CommonBuild, one for its
 * integer settings map and one for its float settings map. CreateCategory is the entry point: it
 * clears the cached pair lists, stores the object in data, copies each map into pairs and only
 * then builds that map's list entry, int before float, which also sets their order on screen. Each
 * cell edits the value, min and max of one pair, while each list's save consumer rebuilds its map
 * from the cells. Because one shared instance is reused, its lists and data are overwritten on
 * every call.
 */
package com.solsanor.client.config.category;

import com.solsanor.client.config.data.CommonBuild;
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
 * 存储常规配置
 */
public class CommonCategory {
    /**
     * 类单例缓存
     */
    public final static CommonCategory Category=new CommonCategory();
    /**
     * Key/data pairs copied from commonFloat by buildFloat and handed to the float list entry as
     * its starting cells.
     */
    private ArrayList<PairI<String, CommonBuild.CommonData_Float>> floatEntries=new ArrayList<>();
    /**
     * Key/data pairs copied from commonData by buildInt and handed to the int list entry as its
     * starting cells.
     */
    private ArrayList<PairI<String, CommonBuild.CommonData_Int>> intEntries= new ArrayList<>();
    private ArrayList<PairI<String,String>> stringEntries =new ArrayList<>();
    /**
     * The settings being edited, which the list-level save consumers write back into.
     */
    private CommonBuild data;
    public CommonCategory(){
    }

    /**
     * t must be a CommonBuild, otherwise the cast throws ClassCastException. The lists are cleared
     * first because the shared instance keeps the pairs from any earlier call and buildInt and
     * buildFloat only append, so a second call would otherwise show every setting twice.
     */
    public<T> void CreateCategory(ConfigCategory category,ConfigEntryBuilder builder,T t){
        this.intEntries.clear();
        this.floatEntries.clear();
        this.stringEntries.clear();
        // Set before any entry is built because the list save consumers read this field when they
        // run, not when they are created, so a later call on this instance also redirects saves
        // from earlier screens to the new object.
        this.data=(CommonBuild)t;
        this.buildInt(((CommonBuild)t).commonData);
        // Each map is copied into its list right before that list's entry is built, since the
        // entry takes the list as its starting cells; the int section is added first, so it sits
        // above the float one.
        this.createInt(category,builder);
        this.buildFloat(((CommonBuild) t).commonFloat);
        this.createFloat(category,builder);
    }
    /**
     * @param category 类别对象
     * @param builder  Cloth-Config构造类
     *                 创建配置分区、并将配置装入
     */
    public void createInt(ConfigCategory category, ConfigEntryBuilder builder) {
        // Field edits reach the data through the per-field save consumers; the list-level save
        // consumer writes the list back into the map, so added and deleted cells reach it too.
        NestedListListEntry<PairI<String, CommonBuild.CommonData_Int>,
                AbstractConfigListEntry<PairI<String,CommonBuild.CommonData_Int>>> datas
                =new NestedListListEntry<>(
                Component.m_237113_("常规配置"),
                intEntries,
                false,
                Optional::empty,
                (list)->{data.commonData.clear();list.forEach(p->data.commonData.put(p.getLeft(),p.getRight()));},
                () -> Lists.newArrayList(new PairI<>("",new CommonBuild.CommonData_Int())),
                builder.getResetButtonKey(),
                true,
                true,
                (elem,nestedListListEntry)->{
                    // Cloth Config passes null when the user adds a cell, so a fresh pair with
                    // default-constructed data is made for it; its field consumers write into that
                    // pair, which the list consumer later puts into the map. Every added cell gets
                    // the same key, so after the map is rebuilt only the last of them remains.
                    if (elem == null) {
                        PairI<String, CommonBuild.CommonData_Int> newDefaultElemValue=
                                new PairI<>("",new CommonBuild.CommonData_Int());
                        var entry= new MultiElementListEntry<> (
                                com.solsanor.utils.tools.Component.translatable(newDefaultElemValue.getRight().lang),
                                newDefaultElemValue,
                                Lists.newArrayList(
                                        builder.startIntField(Component.m_237115_("solsanor.common.value.tooltip"),newDefaultElemValue.getRight().value)
                                                .setSaveConsumer((newValue)->{newDefaultElemValue.getRight().value=newValue;})
                                                .setDefaultValue(0)
                                                .build(),
                                        builder.startIntField(Component.m_237115_("solsanor.common.min.tooltip"),newDefaultElemValue.getRight().min_value)
                                                .setSaveConsumer((newValue)->{newDefaultElemValue.getRight().min_value=newValue;})
                                                .setDefaultValue(0)
                                                .build(),
                                        builder.startIntField(Component.m_237115_("solsanor.common.max.tooltip"),newDefaultElemValue.getRight().max_value)
                                                .setSaveConsumer((newValue)->{newDefaultElemValue.getRight().max_value=newValue;})
                                                .setDefaultValue(0)
                                                .build()
                                ),
                                true
                        );
                        // Saving at once runs the three field consumers, writing their current
                        // values, which are still the values they were built from, into the new
                        // pair.
                        entry.save();
                        return entry;
                    }
                    // An existing cell is titled by its data's lang key, and its three fields
                    // write straight into elem's data; the default of 0 is what each field's reset
                    // button restores, not the value loaded from the map.
                    MultiElementListEntry<PairI<String, CommonBuild.CommonData_Int>> entry=new MultiElementListEntry<>(
                            Component.m_237115_(elem.getRight().lang),
                            elem,
                            Lists.newArrayList(
                                    builder.startIntField(Component.m_237115_("solsanor.common.value.tooltip"),elem.getRight().value)
                                            .setSaveConsumer((newValue)->{elem.getRight().value=newValue;})
                                            .setDefaultValue(0)
                                            .build(),
                                    builder.startIntField(Component.m_237115_("solsanor.common.min.tooltip"),elem.getRight().min_value)
                                            .setSaveConsumer((newValue)->{elem.getRight().min_value=newValue;})
                                            .setDefaultValue(0)
                                            .build(),
                                    builder.startIntField(Component.m_237115_("solsanor.common.max.tooltip"),elem.getRight().max_value)
                                            .setSaveConsumer((newValue)->{elem.getRight().max_value=newValue;})
                                            .setDefaultValue(0)
                                            .build()
                            ),
                            true
                    );
                    entry.save();
                    return entry;
                });
        // Saving right away runs the list consumer once, clearing commonData and refilling it from
        // the cells that were just loaded from it.
        datas.save();
        category.addEntry(datas);
    }

    /**
     * @param category
     * @param builder
     * Float类的创建
     */
    public void createFloat(ConfigCategory category, ConfigEntryBuilder builder) {
        // Same layout as the int list, but with float fields defaulting to 0.0f and a consumer
        // writing into commonFloat. Resetting the whole list replaces all cells with a single pair
        // holding a new CommonData_Float, and the false argument starts the list collapsed.
        NestedListListEntry<PairI<String, CommonBuild.CommonData_Float>,
                AbstractConfigListEntry<PairI<String,CommonBuild.CommonData_Float>>> datas
                =new NestedListListEntry<>(
                Component.m_237113_("常规配置"),
                floatEntries,
                false,
                Optional::empty,
                (list)->{data.commonFloat.clear();list.forEach(p->data.commonFloat.put(p.getLeft(),p.getRight()));},
                () -> Lists.newArrayList(new PairI<>("",new CommonBuild.CommonData_Float())),
                builder.getResetButtonKey(),
                true,
                true,
                (elem,nestedListListEntry)->{
                    // Null marks a newly added cell; as in the int list, it gets its own fresh
                    // pair, so its edits are not shared with any other cell.
                    if (elem == null) {
                        PairI<String, CommonBuild.CommonData_Float> newDefaultElemValue=
                                new PairI<>("",new CommonBuild.CommonData_Float());
                        var entry= new MultiElementListEntry<> (
                                com.solsanor.utils.tools.Component.translatable(newDefaultElemValue.getRight().lang),
                                newDefaultElemValue,
                                Lists.newArrayList(
                                        builder.startFloatField(Component.m_237115_("solsanor.common.value.tooltip"),newDefaultElemValue.getRight().value)
                                                .setSaveConsumer((newValue)->{newDefaultElemValue.getRight().value=newValue;})
                                                .setDefaultValue(0.0f)
                                                .build(),
                                        builder.startFloatField(Component.m_237115_("solsanor.common.min.tooltip"),newDefaultElemValue.getRight().min_value)
                                                .setSaveConsumer((newValue)->{newDefaultElemValue.getRight().min_value=newValue;})
                                                .setDefaultValue(0.0f)
                                                .build(),
                                        builder.startFloatField(Component.m_237115_("solsanor.common.max.tooltip"),newDefaultElemValue.getRight().max_value)
                                                .setSaveConsumer((newValue)->{newDefaultElemValue.getRight().max_value=newValue;})
                                                .setDefaultValue(0.0f)
                                                .build()
                                ),
                                true
                        );
                        // Runs the three float consumers once, storing the fields' starting values
                        // in the new pair.
                        entry.save();
                        return entry;
                    }
                    // Existing float cell: the three fields edit elem's data directly, with 0.0f
                    // as each reset target.
                    MultiElementListEntry<PairI<String, CommonBuild.CommonData_Float>> entry=new MultiElementListEntry<>(
                            Component.m_237115_(elem.getRight().lang),
                            elem,
                            Lists.newArrayList(
                                    builder.startFloatField(Component.m_237115_("solsanor.common.value.tooltip"),elem.getRight().value)
                                            .setSaveConsumer((newValue)->{elem.getRight().value=newValue;})
                                            .setDefaultValue(0.0f)
                                            .build(),
                                    builder.startFloatField(Component.m_237115_("solsanor.common.min.tooltip"),elem.getRight().min_value)
                                            .setSaveConsumer((newValue)->{elem.getRight().min_value=newValue;})
                                            .setDefaultValue(0.0f)
                                            .build(),
                                    builder.startFloatField(Component.m_237115_("solsanor.common.max.tooltip"),elem.getRight().max_value)
                                            .setSaveConsumer((newValue)->{elem.getRight().max_value=newValue;})
                                            .setDefaultValue(0.0f)
                                            .build()
                            ),
                            true
                    );
                    entry.save();
                    return entry;
                });
        // Runs the float list consumer once, rebuilding commonFloat from the cells just copied out
        // of it.
        datas.save();
        category.addEntry(datas);
    }


    /**
     * @param data
     * 初始化Int配置
     */
    public void buildInt(Map<String,CommonBuild.CommonData_Int> data){
        // Pairs are appended in the map's iteration order, which becomes the order of the int
        // cells; nothing is cleared here, so callers must empty intEntries first, as
        // CreateCategory does.
        data.forEach((String k,CommonBuild.CommonData_Int v)->this.intEntries.add(new PairI<String,CommonBuild.CommonData_Int>(k,v)));
    }

    /**
     * @param data
     * 初始化Float配置
     */
    public void buildFloat(Map<String,CommonBuild.CommonData_Float> data){
        // Same as buildInt for the float map; calling it twice without clearing floatEntries
        // duplicates every cell.
        data.forEach((String k,CommonBuild.CommonData_Float v)->this.floatEntries.add(new PairI<String,CommonBuild.CommonData_Float>(k,v)));
    }
}
