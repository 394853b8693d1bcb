// Stand-in for TaCZ: builds ammo stacks.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.init.ModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class AmmoItemBuilder {
    private int count = 1;
    private ResourceLocation ammoId;

    public static AmmoItemBuilder create() {
        return new AmmoItemBuilder();
    }

    public AmmoItemBuilder setCount(int count) {
        this.count = Math.max(count, 1);
        return this;
    }

    public AmmoItemBuilder setId(ResourceLocation id) {
        this.ammoId = id;
        return this;
    }

    public ItemStack build() {
        ItemStack ammo = new ItemStack(ModItems.AMMO, count);
        if (ammoId != null)
            CustomData.update(DataComponents.CUSTOM_DATA, ammo, tag -> tag.putString("AmmoId", ammoId.toString()));
        return ammo;
    }
}
