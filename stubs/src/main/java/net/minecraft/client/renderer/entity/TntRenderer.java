// Stand-in for Minecraft 1.21.1: draws primed TNT (the stand-in draws nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.PrimedTnt;

/**
 * This draws nothing. The game draws a swelling, flashing TNT block.
 */
public class TntRenderer extends EntityRenderer<PrimedTnt> {
    public TntRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(PrimedTnt entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
