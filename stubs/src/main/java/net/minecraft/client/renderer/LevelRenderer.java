// Stand-in for Minecraft 1.21.1: draws the level: fog, then the weather around the camera (recorded: what falls,
// how far out, in which colour), and spawns rain splashes each tick.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final RandomSource random = RandomSource.create();
    /** What the last frame drew falling around the camera, its radius in blocks, and the shader colour it used. */
    public Biome.Precipitation drawnPrecipitation = Biome.Precipitation.NONE;
    public int drawnWeatherRadius;
    public final float[] drawnWeatherColor = new float[4];

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
                            LightTexture lightTexture, Matrix4f projectionMatrix, Matrix4f frustumMatrix) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        FogRenderer.setupColor(camera, partialTick, minecraft.level, minecraft.options.getEffectiveRenderDistance(), 0.0F);
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, minecraft.options.getEffectiveRenderDistance() * 16.0F, false, partialTick);
        Vec3 cam = camera.getPosition();
        renderSnowAndRain(lightTexture, partialTick, cam.x, cam.y, cam.z);
    }

    private void renderSnowAndRain(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ) {
        if (minecraft.level.getRainLevel(partialTick) <= 0.0F) {
            drawnPrecipitation = Biome.Precipitation.NONE;
            return;
        }
        // the game's int locals in its order: the camera block x, y, z, then the radius (5, or 10 with fancy graphics)
        int i = net.minecraft.util.Mth.floor(camX);
        int j = net.minecraft.util.Mth.floor(camY);
        int k = net.minecraft.util.Mth.floor(camZ);
        int radius = 5;
        if (Minecraft.useFancyGraphics())
            radius = 10;
        BlockPos at = new BlockPos(i, j, k);
        drawnWeatherRadius = radius;
        drawnPrecipitation = minecraft.level.getBiome(at).value().getPrecipitationAt(at);
        System.arraycopy(RenderSystem.getShaderColor(), 0, drawnWeatherColor, 0, 4);
    }

    /** A rain splash on the ground near the camera, where it rains (not where it snows). */
    public void tickRain(Camera camera) {
        if (minecraft.level.getRainLevel(1.0F) <= 0.0F)
            return;
        BlockPos near = BlockPos.containing(camera.getPosition()).offset(random.nextInt(21) - 10, 0, random.nextInt(21) - 10);
        BlockPos top = minecraft.level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, near);
        if (minecraft.level.getBiome(top).value().getPrecipitationAt(top) == Biome.Precipitation.RAIN)
            minecraft.level.addParticle(ParticleTypes.RAIN, top.getX() + random.nextDouble(), top.getY() + 0.1, top.getZ() + random.nextDouble(), 0, 0, 0);
    }
}
