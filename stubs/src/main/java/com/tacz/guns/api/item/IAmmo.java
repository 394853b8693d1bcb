// Stand-in for TaCZ: an ammo item.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAmmo {
    /** The ammo's id, or null when the stack names none. */
    ResourceLocation getAmmoId(ItemStack ammo);
}
