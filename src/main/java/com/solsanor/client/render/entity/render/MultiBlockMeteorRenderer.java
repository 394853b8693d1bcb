/*
 * Draws a flying meteor entity made of many blocks by baking all of its block models into one GPU
 * vertex buffer and drawing that buffer each frame. The bake is spread over several frames: render
 * calls tickIncrementalBake, which tessellates blocks until a per-call time budget runs out and
 * keeps its progress in BAKE_TASKS under the entity's UUID string. Once every block is done, the
 * mesh is uploaded and stored in VBO_CACHE under the same key, and from then on render draws it
 * directly. When the entity is removed or leaves the flying stage, invalidateCache frees both the
 * cached buffer and any unfinished bake.
 */
package com.solsanor.client.render.entity.render;

import com.solsanor.level.register.entity.MultiBlockMeteorEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.lwjgl.opengl.GL11;

@OnlyIn(Dist.CLIENT)
public class MultiBlockMeteorRenderer extends EntityRenderer<MultiBlockMeteorEntity> {

    private final BlockRenderDispatcher blockRenderer;

    /**
     * Finished meshes keyed by entity UUID string. The map is static, so every renderer instance
     * shares it, and a buffer is closed when it is replaced or invalidated.
     */
    private static final Map<String, VertexBuffer> VBO_CACHE = new ConcurrentHashMap<>();

    /**
     * Unfinished bakes, keyed the same way. An entry lives from the first frame without a mesh
     * until the bake uploads, fails or is invalidated.
     */
    private static final Map<String, BakeContext> BAKE_TASKS = new ConcurrentHashMap<>();

    /**
     * Per-call tessellation budget of 1.5 ms. The check runs before each block, so the block that
     * crosses the limit still finishes.
     */
    private static final long TIME_BUDGET_NS = 1_500_000L;

    /**
     * Progress of one bake across frames: a snapshot of the blocks, a cursor into it, and a pose
     * stack and random source of its own, separate from the frame's pose stack.
     */
    private static class BakeContext {
        final List<Map.Entry<BlockPos, BlockState>> remainingBlocks;
        /** The off-heap vertex storage; closed when the bake finishes, fails or is dropped. */
        final ByteBufferBuilder byteBuffer;
        final BufferBuilder bufferBuilder;
        final PoseStack poseStack = new PoseStack();
        final RandomSource random = RandomSource.create();
        /**
         * Index of the next block to tessellate. It advances even when a block throws, so a
         * failing block is skipped instead of being retried every frame.
         */
        int currentIndex = 0;

        BakeContext(Map<BlockPos, BlockState> blocks, int expectedSize) {
            // The entries are copied once, so changes to the entity's block map after the bake
            // starts are not seen until a new bake begins.
            this.remainingBlocks = new ArrayList<>(blocks.entrySet());
            this.byteBuffer = new ByteBufferBuilder(expectedSize);
            this.bufferBuilder = new BufferBuilder(this.byteBuffer, VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);
        }
    }

    public MultiBlockMeteorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.getBlockRenderDispatcher();
        // A zero radius means no shadow is drawn for this entity.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(MultiBlockMeteorEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        String uuid = entity.getStringUUID();

        if (!entity.isRemoved() && entity.getMeteorStage() == MultiBlockMeteorEntity.MeteorStage.FLYING) {
            Map<BlockPos, BlockState> blocks = entity.getMeteorBlocks();

            if (blocks == null || blocks.isEmpty()) {
                super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
                return;
            }

            VertexBuffer vertexBuffer = VBO_CACHE.get(uuid);

            // There is no mesh yet: advance the bake this frame and draw nothing of the meteor
            // itself until the upload happens.
            if (vertexBuffer == null) {
                tickIncrementalBake(uuid, blocks, entity.blockPosition());
                super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
                return;
            }

            poseStack.pushPose();

            // The mesh is drawn as opaque geometry: depth testing and depth writes on, back faces
            // culled, blending off.
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(true);

            RenderSystem.enableCull();
            RenderSystem.disableBlend();

            RenderSystem.setShader(GameRenderer::getPositionColorTexLightmapShader);
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_BLOCKS);

            vertexBuffer.bind();
            // Vertices were baked relative to the entity, so the current pose matrix positions
            // them. Light was baked in as well, so packedLight is not applied to the mesh.
            vertexBuffer.drawWithShader(poseStack.last().pose(), RenderSystem.getProjectionMatrix(), RenderSystem.getShader());
            VertexBuffer.unbind();

            // Turns blending back on after the opaque draw.
            RenderSystem.enableBlend();

            poseStack.popPose();

            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        } else {
            // Removed or no longer flying: free the mesh and any unfinished bake for this UUID.
            invalidateCache(uuid);
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }
    }

    /**
     * Starts or continues the bake for one entity. origin is the entity's block position and is
     * used only to sample the level around each block.
     */
    private void tickIncrementalBake(String uuid, Map<BlockPos, BlockState> blocks, BlockPos origin) {
        Minecraft mc = Minecraft.getInstance();
        // Returns before any bake context is created, so nothing is allocated while there is no
        // level.
        if (mc.level == null) return;  // 安全检查

        BakeContext ctx = BAKE_TASKS.computeIfAbsent(uuid, k -> {
            // Sizes the builder up front at six faces of four vertices per block. For example, 100
            // blocks give 2400 vertices, multiplied by the format's vertex size.
            int expectedElements = blocks.size() * 6 * 4;
            int expectedSize = expectedElements * DefaultVertexFormat.BLOCK.getVertexSize();
            return new BakeContext(blocks, expectedSize);
        });

        long startTime = System.nanoTime();

        while (ctx.currentIndex < ctx.remainingBlocks.size()) {
            if (System.nanoTime() - startTime >= TIME_BUDGET_NS) {
                return;
            }

            Map.Entry<BlockPos, BlockState> entry = ctx.remainingBlocks.get(ctx.currentIndex);
            BlockPos relPos = entry.getKey();
            BlockState state = entry.getValue();

            ctx.poseStack.pushPose();
            // Shifts each block by half a unit, so relative position (0,0,0) spans -0.5 to 0.5 on
            // every axis around the entity origin.
            ctx.poseStack.translate(relPos.getX() - 0.5, relPos.getY() - 0.5, relPos.getZ() - 0.5);

            try {
                // The level is read at the block's world position (the meteor's block plus the
                // offset), so light and occlusion come from around the meteor at bake time.
                blockRenderer.getModelRenderer().tesselateBlock(
                        mc.level, blockRenderer.getBlockModel(state), state, origin.offset(relPos),
                        ctx.poseStack, ctx.bufferBuilder, false, ctx.random, state.getSeed(relPos),
                        OverlayTexture.NO_OVERLAY, ModelData.EMPTY, RenderType.solid()
                );
            } catch (Exception e) {
                // A block that fails to tessellate is logged and left out of the mesh.
                e.printStackTrace();
            }

            ctx.poseStack.popPose();
            ctx.currentIndex++;
        }

        // Reached only after every block has been processed, in this call or an earlier one.
        try {
            MeshData renderedBuffer = ctx.bufferBuilder.buildOrThrow();
            VertexBuffer vbo = new VertexBuffer(VertexBuffer.Usage.STATIC);

            vbo.bind();
            vbo.upload(renderedBuffer);
            VertexBuffer.unbind();

            // Any earlier buffer under this UUID is replaced and closed, which frees its GPU
            // memory.
            VertexBuffer oldVbo = VBO_CACHE.put(uuid, vbo);
            if (oldVbo != null) oldVbo.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure. After a failure no buffer is cached, so the next
            // frame starts a fresh bake. The uploaded mesh no longer needs the vertex storage.
            BAKE_TASKS.remove(uuid);
            ctx.byteBuffer.close();
        }
    }

    /**
     * Public so that code outside the renderer can drop an entity's mesh. It does nothing for a
     * UUID with no mesh and no bake.
     */
    public static void invalidateCache(String uuid) {
        VertexBuffer vbo = VBO_CACHE.remove(uuid);
        if (vbo != null) vbo.close();
        BakeContext ctx = BAKE_TASKS.remove(uuid);
        if (ctx != null) ctx.byteBuffer.close();
    }

    @Override
    public ResourceLocation getTextureLocation(MultiBlockMeteorEntity entity) {
        // Names the block atlas, the same texture that render binds for the mesh.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
