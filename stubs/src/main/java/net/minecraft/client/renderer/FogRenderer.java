// Stand-in for Minecraft 1.21.1: the fog: its colour from the sky, time of day and weather, its distance from the
// view distance; both are handed to RenderSystem (which keeps them).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

public class FogRenderer {
    private static float fogRed;
    private static float fogGreen;
    private static float fogBlue;

    /**
     * Ignores camera, renderDistanceChunks and bossColorModifier; Minecraft also weighs the
     * biome's fog, the camera's fluid and boss darkening.
     */
    public static void setupColor(Camera camera, float partialTick, ClientLevel level, int renderDistanceChunks, float bossColorModifier) {
        float day = (level.getDayTime() % 24000L) / 24000.0F - 0.25F;
        float light = Mth.clamp(Mth.cos(day * (float) (Math.PI * 2)) * 2.0F + 0.5F, 0.0F, 1.0F);
        fogRed = 0.7529412F * (light * 0.94F + 0.06F);
        fogGreen = 0.84705883F * (light * 0.94F + 0.06F);
        fogBlue = light * 0.91F + 0.09F;
        float rain = level.getRainLevel(partialTick);
        if (rain > 0.0F) {
            fogRed *= 1.0F - rain * 0.5F;
            fogGreen *= 1.0F - rain * 0.5F;
            fogBlue *= 1.0F - rain * 0.4F;
        }
        float thunder = level.getThunderLevel(partialTick);
        if (thunder > 0.0F) {
            fogRed *= 1.0F - thunder * 0.5F;
            fogGreen *= 1.0F - thunder * 0.5F;
            fogBlue *= 1.0F - thunder * 0.5F;
        }
        RenderSystem.setShaderFogColor(fogRed, fogGreen, fogBlue, 1.0F);
    }

    public static void setupFog(Camera camera, FogMode fogMode, float farPlaneDistance, boolean shouldCreateFog, float partialTick) {
        float start = fogMode == FogMode.FOG_SKY ? 0.0F : farPlaneDistance - Mth.clamp(farPlaneDistance / 10.0F, 4.0F, 64.0F);
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(farPlaneDistance);
    }

    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
