// Stand-in for Minecraft 1.21.1: reading and adding enchantments.
package net.minecraft.world.item.enchantment;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    public static boolean isEnchantmentCompatible(Collection<Holder<Enchantment>> current, Holder<Enchantment> candidate) {
        for (Holder<Enchantment> other : current)
            if (!Enchantment.areCompatible(other, candidate))
                return false;
        return true;
    }

    /**
     * Plain form of the game's roll: one enchantment the item supports (from the options, or all), compatible with
     * those it has, at a level that grows with the enchanting level (a tenth of it, at least 1).
     */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, RegistryAccess registryAccess,
                                        Optional<HolderSet<Enchantment>> options) {
        List<Holder<Enchantment>> candidates = registryAccess.<Enchantment>registryOrThrow(Registries.ENCHANTMENT).holders()
                .<Holder<Enchantment>>map(h -> h)
                .filter(h -> options.map(set -> set.contains(h)).orElse(true) && h.value().canEnchant(stack)
                        && isEnchantmentCompatible(stack.getEnchantments().keySet(), h))
                .toList();
        if (!candidates.isEmpty()) {
            Holder<Enchantment> picked = candidates.get(random.nextInt(candidates.size()));
            stack.enchant(picked, Mth.clamp(level / 10, 1, picked.value().getMaxLevel()));
        }
        return stack;
    }
}
