// Stand-in for Minecraft 1.21.1: tesselates a block: the stand-in emits the quads of a unit cube (none for air).
package net.minecraft.client.renderer.block;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    /**
     * This ignores the model and most arguments and emits only cube corner positions. The game
     * writes the model's own quads with colour, light and normals.
     */
    public void tesselateBlock(BlockGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack, VertexConsumer consumer,
                               boolean checkSides, RandomSource random, long seed, int packedOverlay, ModelData modelData, RenderType renderType) {
        if (state.isAir())
            return;
        for (int face = 0; face < 6; face++)
            for (int corner = 0; corner < 4; corner++) {
                float[] v = new float[3];
                int axis = face / 2;
                v[axis] = face % 2;
                v[(axis + 1) % 3] = corner & 1;
                v[(axis + 2) % 3] = corner >> 1;
                Vector3f p = poseStack.last().pose().transformPosition(v[0], v[1], v[2], new Vector3f());
                consumer.addVertex(p.x, p.y, p.z);
            }
    }
}
