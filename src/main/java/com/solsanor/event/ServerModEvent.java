/*
 * Mod-bus registration: the attribute-creation handler is empty, and the capability handler gives
 * the ZOMBIE entity type an item-handler capability.
 */
package com.solsanor.event;

import com.solsanor.level.inventory.ZombieAmmoItemHandler;

import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class ServerModEvent {
    @SubscribeEvent
    public static void entityAttributes(EntityAttributeCreationEvent event) {
    }

    /**
     * The provider lambda builds a new ZombieAmmoItemHandler around the queried zombie whenever it
     * is called; other entity types get none from here.
     */
    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // 注册给丧尸专属的背包能力！这就像我们专门订制了一套丧尸专用的行囊系统
        event.registerEntity(
                Capabilities.ItemHandler.ENTITY,
                EntityType.ZOMBIE,
                (zombie, context) -> new ZombieAmmoItemHandler(zombie)
        );
    }
}
