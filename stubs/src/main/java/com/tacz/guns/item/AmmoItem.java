// Stand-in for TaCZ: the ammo item; its id is in the stack's data.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IAmmo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class AmmoItem extends Item implements IAmmo {
    public AmmoItem() {
        super(new Item.Properties());
    }

    @Override
    public ResourceLocation getAmmoId(ItemStack ammo) {
        CompoundTag tag = ammo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains("AmmoId") ? ResourceLocation.parse(tag.getString("AmmoId")) : null;
    }
}
