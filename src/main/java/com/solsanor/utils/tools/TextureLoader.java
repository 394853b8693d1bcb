package com.solsanor.utils.tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds the textures the mod builds at run time, so they can be freed when the player leaves a
 * world.
 */
public class TextureLoader {
    private static final Map<ResourceLocation, DynamicTexture> LOADED = new ConcurrentHashMap<>();

    public static void cleanup() {
        LOADED.values().forEach(DynamicTexture::close);
        LOADED.clear();
    }
}
