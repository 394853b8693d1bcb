// Stand-in for Minecraft 1.21.1: the textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        int id = prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace(String.format(java.util.Locale.ROOT, "dynamic/%s_%d", name, id));
        byPath.put(location, texture);
        return location;
    }

    /**
     * An unknown location gives null here. The game creates and registers a new texture instead.
     */
    public DynamicTexture getTexture(ResourceLocation location) {
        return byPath.get(location);
    }
}
