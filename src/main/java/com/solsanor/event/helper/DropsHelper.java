package com.solsanor.event.helper;

import com.solsanor.client.config.data.DropsBuild;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.ModUtils;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Adds the configured extra drop to a death's drops.
 */
public class DropsHelper {
    public static final DropsHelper INSTANCE = new DropsHelper();

    /**
     * The picked table applies when the dead entity's type is one of its entitys and the day lies
     * in day..end (inclusive). One of its items is picked by weight and, at its chance, min..max
     * of it (inclusive) join the drops at the entity's position.
     */
    public void dropStings(Optional<DropsBuild.DropInfo> picked, Collection<ItemEntity> drops, ServerLevel level, LivingEntity entity) {
        if (picked.isEmpty()) return;
        DropsBuild.DropInfo info = picked.get();
        long day = AllSyncValue.Instance.day;
        if (day < info.day || day > info.end || info.entitys == null
                || !Arrays.asList(info.entitys).contains(ModUtils.getEntityTypeID(entity.getType()))) return;

        SimpleWeightedRandomList.Builder<DropsBuild.DropItem> builder = SimpleWeightedRandomList.builder();
        for (DropsBuild.DropItem item : info.items) {
            if (item.weight > 0) builder.add(item, item.weight);
        }
        RandomSource random = entity.getRandom();
        Optional<DropsBuild.DropItem> pickedItem = builder.build().getRandomValue(random);
        if (pickedItem.isEmpty() || random.nextDouble() >= pickedItem.get().chance) return;

        DropsBuild.DropItem item = pickedItem.get();
        ItemStack stack = new ItemStack(ModUtils.getItem(item.ItemId));
        if (stack.isEmpty()) return;
        stack.setCount(item.max > item.min ? item.min + random.nextInt(item.max - item.min + 1) : Math.max(1, item.min));
        if (item.tag != null && !item.tag.isEmpty()) {
            try {
                CustomData.set(DataComponents.CUSTOM_DATA, stack, TagParser.parseTag(item.tag));
            } catch (CommandSyntaxException e) {
                ModUtils.error("Invalid NBT in drops config: {}", item.tag);
            }
        }
        ItemEntity drop = new ItemEntity(level, entity.getX(), entity.getY(), entity.getZ(), stack);
        drop.setDefaultPickUpDelay();
        drops.add(drop);
    }
}
