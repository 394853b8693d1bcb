// Stand-in for Minecraft 1.21.1: the render state; switches do nothing, the shader, colours and fog are kept.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static final float[] shaderColor = {1, 1, 1, 1}, shaderFogColor = {0, 0, 0, 0};
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static float shaderFogStart, shaderFogEnd = 1.0F;
    private static ShaderInstance shader;

    /**
     * These switches do nothing here, while Minecraft's set the matching OpenGL state.
     */
    public static void enableDepthTest() {}
    public static void depthFunc(int func) {}
    public static void depthMask(boolean mask) {}
    public static void enableCull() {}
    public static void enableBlend() {}
    public static void disableBlend() {}

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }
    /**
     * Keeps the ResourceLocation itself, while Minecraft resolves it to a GL texture id, which its
     * getShaderTexture returns.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTextures[unit] = texture; }
    public static ResourceLocation getShaderTexture(int unit) { return shaderTextures[unit]; }
    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }
    public static float[] getShaderColor() { return shaderColor; }

    public static void setShaderFogStart(float start) { shaderFogStart = start; }
    public static float getShaderFogStart() { return shaderFogStart; }
    public static void setShaderFogEnd(float end) { shaderFogEnd = end; }
    public static float getShaderFogEnd() { return shaderFogEnd; }

    public static void setShaderFogColor(float r, float g, float b, float a) {
        shaderFogColor[0] = r; shaderFogColor[1] = g; shaderFogColor[2] = b; shaderFogColor[3] = a;
    }
    public static float[] getShaderFogColor() { return shaderFogColor; }
}
