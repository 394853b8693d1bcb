/*
 * Registers client-only visuals on the mod bus: a HUD layer drawn above every other GUI layer, and
 * renderers for four mod entity types.
 */
package com.solsanor.event;

import com.solsanor.client.render.entity.render.MultiBlockMeteorRenderer;
import com.solsanor.client.render.hud.ScreenLabelHud;
import com.solsanor.level.register.RegisterEntity;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Dist.CLIENT keeps this class out of dedicated servers, which lack the client renderer classes it
 * references.
 */
@EventBusSubscriber(modid = "solsanor", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvent {
    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // The layer id is solsanor:screen_label_hud.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("solsanor", "screen_label_hud"), ScreenLabelHud.OVERLAY);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(RegisterEntity.MULTI_BLOCK_METEOR.get(), MultiBlockMeteorRenderer::new);
        // NoopRenderer draws nothing, so the flying entity and the fishing hook have no model of
        // their own.
        event.registerEntityRenderer(RegisterEntity.FLYING_ENTITY.get(), NoopRenderer::new);
        event.registerEntityRenderer(RegisterEntity.FISHING_HOOK.get(), NoopRenderer::new);
        // Uses the vanilla primed-TNT renderer.
        event.registerEntityRenderer(RegisterEntity.THROWN_TNT.get(), TntRenderer::new);
    }
}
