// Stand-in for NeoForge 21.1: the capabilities NeoForge defines.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Only ItemHandler.ENTITY exists here; NeoForge also defines block, item and automation
 * capabilities.
 */
public final class Capabilities {
    public static final class ItemHandler {
        public static final EntityCapability<IItemHandler, Void> ENTITY = EntityCapability.createVoid(
                ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class);
    }
}
