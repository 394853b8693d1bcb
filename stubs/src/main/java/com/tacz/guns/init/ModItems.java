// Stand-in for TaCZ: its items, registered when TaCZ is present.
package com.tacz.guns.init;

import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.ModernKineticGunItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ModItems {
    /**
     * Plain items here; TaCZ holds its items as deferred register entries.
     */
    public static final Item MODERN_KINETIC_GUN = new ModernKineticGunItem();
    public static final Item AMMO = new AmmoItem();

    public static void register() {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tacz", "modern_kinetic_gun"), MODERN_KINETIC_GUN);
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tacz", "ammo"), AMMO);
    }
}
