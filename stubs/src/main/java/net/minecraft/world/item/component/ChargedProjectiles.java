// Stand-in for Minecraft 1.21.1: the projectiles loaded in a crossbow.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * items() shares the stacks; the game's getItems copies.
 */
public record ChargedProjectiles(List<ItemStack> items) {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());

    public static ChargedProjectiles of(ItemStack stack) {
        return new ChargedProjectiles(List.of(stack.copy()));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
