/*
 * Item with no behaviour of its own; it only forwards properties through BaseItem.
 */
package com.solsanor.level.entity.register.item;

import net.minecraft.world.item.Item;

public class StandardMedKit extends BaseItem {
    public StandardMedKit(Item.Properties pProperties) {
        super(pProperties);
    }
}
