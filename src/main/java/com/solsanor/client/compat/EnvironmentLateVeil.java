/*
 * Collects a fog haze request and a weather tint request, each stored as r, g, b, alpha in a
 * static array, and later draws them as translucent full-screen layers over the finished level.
 * renderAfterLevel draws the haze first and the tint on top, then clears both requests. If there
 * is no level, it returns early and the requests stay pending. shouldSkipVanillaPath reports
 * whether the vanilla fog path should be skipped, using IrisCompat.
 */
package com.solsanor.client.compat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/**
 * 光影包在用时，原版雾色与着色器颜色会被光影覆盖。
 * 雾霾与天气染色请求先在这里收集，等整个世界画完后再以一层全屏半透明纱幕画上去。
 */
public class EnvironmentLateVeil {
    // Each request is r, g, b, alpha; a zero alpha means no request this frame.
    private static final float[] fogHaze = new float[4];
    private static final float[] weatherTint = new float[4];
    /**
     * clear() does not reset this value, so the softness from the last haze request stays until
     * requestFogHaze is called again.
     */
    private static float hazeSoftness = 0.0f;
    /**
     * Built lazily by the first drawVeil call and reused for every later veil.
     */
    private static VertexBuffer screenQuad;

    /**
     * The vanilla fog colour path is skipped while a shader pack draws the fog.
     */
    public static boolean shouldSkipVanillaPath() {
        return IrisCompat.isShaderPackInUse();
    }

    public static void requestFogHaze(float r, float g, float b, float alpha, float softness) {
        set(fogHaze, r, g, b, alpha);
        hazeSoftness = softness;
    }

    public static void requestWeatherTint(float r, float g, float b, float alpha) {
        set(weatherTint, r, g, b, alpha);
    }

    public static void clear() {
        set(fogHaze, 0, 0, 0, 0);
        set(weatherTint, 0, 0, 0, 0);
    }

    private static void set(float[] target, float r, float g, float b, float a) {
        target[0] = r;
        target[1] = g;
        target[2] = b;
        target[3] = a;
    }

    /**
     * Draws the pending requests over the finished level, the tint over the haze, then forgets them.
     */
    public static void renderAfterLevel(Minecraft mc) {
        // Returning here when there is no level skips clear(), so the requests are still drawn
        // once a level is present.
        if (mc.level == null || (fogHaze[3] <= 0 && weatherTint[3] <= 0)) return;
        // Softer haze (a larger value) shows a little less.
        float hazeAlpha = fogHaze[3] / (1.0f + hazeSoftness * 0.05f);
        RenderSystem.enableBlend();
        // Blending mixes the veil with the world by alpha, and turning off depth writes keeps the
        // quad out of the depth buffer.
        RenderSystem.depthMask(false);
        drawVeil(fogHaze, hazeAlpha);
        drawVeil(weatherTint, weatherTint[3]);
        // Resets the shader colour to white so later draws are not tinted by the last veil's
        // colour.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        // Clearing after drawing means each request is drawn only once unless it is requested
        // again.
        clear();
    }

    private static void drawVeil(float[] color, float alpha) {
        // Lets a zero haze alpha skip its draw while a tint is still drawn, or the other way
        // round.
        if (alpha <= 0) return;
        if (screenQuad == null) {
            // 全屏四边形，顶点直接落在裁剪空间 [-1, 1]
            BufferBuilder builder = new BufferBuilder(new ByteBufferBuilder(64), VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
            builder.addVertex(-1, -1, 0);
            builder.addVertex(1, -1, 0);
            builder.addVertex(1, 1, 0);
            builder.addVertex(-1, 1, 0);
            screenQuad = new VertexBuffer(VertexBuffer.Usage.STATIC);
            screenQuad.bind();
            screenQuad.upload(builder.buildOrThrow());
            VertexBuffer.unbind();
        }
        // The position shader outputs this flat colour for every pixel of the quad.
        RenderSystem.setShaderColor(color[0], color[1], color[2], alpha);
        screenQuad.bind();
        // Identity matrices pass the clip-space corners through unchanged, so the quad covers the
        // whole viewport.
        screenQuad.drawWithShader(new Matrix4f(), new Matrix4f(), GameRenderer.getPositionShader());
        VertexBuffer.unbind();
    }
}
