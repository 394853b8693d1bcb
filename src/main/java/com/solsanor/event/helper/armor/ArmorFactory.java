/*
 * Builds one armor ItemStack from a config entry. createArmor makes the stack from the entry's
 * item id, rolls each listed enchantment against its chance and level range, then merges the
 * entry's tag string into the stack's custom data.
 */
package com.solsanor.event.helper.armor;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.utils.ModUtils;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;

public class ArmorFactory {

    public static ItemStack createArmor(ArrmorBuild.Arrmor config, RandomSource random, RegistryAccess registryAccess) {
        ItemStack stack = new ItemStack(ModUtils.getItem(config.id));

        // A null enchantes array is passed on as null, so applyEnchantments returns at once;
        // List.of rejects null elements, so every array entry must be non-null.
        applyEnchantments(stack, config.enchantes == null ? null : List.of(config.enchantes), random, registryAccess);
        applyNbt(stack, config.tag);

        return stack;
    }

    private static void applyEnchantments(ItemStack stack, List<ArrmorBuild.Enchante> enchantements, RandomSource random, RegistryAccess registryAccess) {
        if (enchantements == null) return;
        for (ArrmorBuild.Enchante ench : enchantements) {
            // Check for enchantment chance
            if (random.nextDouble() > ench.chance) continue;

            Holder<Enchantment> enchantment = ModUtils.getEnchantment(ench.id, registryAccess);
            if (enchantment == null) continue;

            int level;
            // A chance of 0.3 passes about 30% of the time, since nextDouble is in [0,1). If level
            // is at or above maxLevel, the fixed level is used; otherwise the upper bound is
            // exclusive, so level 2 with maxLevel 4 draws 2, 3 or 4.
            if (ench.level.level >= ench.level.maxLevel) {
                level = ench.level.level;
            } else {
                level = random.nextInt(ench.level.level, ench.level.maxLevel+1);
            }

            stack.enchant(enchantment, level);
        }
    }

    private static void applyNbt(ItemStack stack, String nbtStr) {
        if (nbtStr == null || nbtStr.isEmpty()) return;

        try {
            // A malformed string throws before the stack is touched, so the item keeps its custom
            // data unchanged and only an error is logged.
            CompoundTag tag = TagParser.parseTag(nbtStr);
            CustomData.update(DataComponents.CUSTOM_DATA, stack, existing -> existing.merge(tag));
        } catch (CommandSyntaxException e) {
            ModUtils.error("Invalid NBT in Armor Config: " + nbtStr);
        }
    }
}
