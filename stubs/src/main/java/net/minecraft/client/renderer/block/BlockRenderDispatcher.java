// Stand-in for Minecraft 1.21.1: gives block models and the model renderer.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private static final BakedModel CUBE = new BakedModel() {};
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    /**
     * Every state gets one shared empty model, unlike the game's per-state model lookup.
     */
    public BakedModel getBlockModel(BlockState state) {
        return CUBE;
    }
}
