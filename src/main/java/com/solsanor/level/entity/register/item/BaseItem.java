/*
 * Abstract Item base for the mod's items; it only forwards properties to Item.
 */
package com.solsanor.level.entity.register.item;

import net.minecraft.world.item.Item;

public abstract class BaseItem extends Item {
    public BaseItem(Item.Properties pProperties) {
        super(pProperties);
    }
}
