// Stand-in for Minecraft 1.21.1: an enchantment: its level range, the items it supports and the tag of
// enchantments it excludes (the game reads these from data).
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

public record Enchantment(int maxLevel, Predicate<ItemStack> supportedItems, TagKey<Enchantment> exclusiveSet) {
    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean canEnchant(ItemStack stack) {
        return supportedItems.test(stack);
    }

    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return !a.equals(b) && (a.value().exclusiveSet == null || !b.is(a.value().exclusiveSet))
                && (b.value().exclusiveSet == null || !a.is(b.value().exclusiveSet));
    }
}
