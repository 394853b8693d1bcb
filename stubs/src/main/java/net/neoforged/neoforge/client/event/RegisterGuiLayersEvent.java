// Stand-in for NeoForge 21.1: mods add their HUD layers to the gui's layers.
package net.neoforged.neoforge.client.event;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Set<ResourceLocation> ids = new HashSet<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        if (!ids.add(id))
            throw new IllegalArgumentException("Layer already registered: " + id);
        // The layer goes into the gui at once; NeoForge collects the layers during the event and
        // applies them afterwards.
        Minecraft.getInstance().gui.layers.add(layer);
    }
}
