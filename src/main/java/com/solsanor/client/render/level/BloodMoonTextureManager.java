/*
 * Builds a 256 by 128 texture holding eight 64-pixel blood-moon discs, in four columns and two
 * rows, and registers it with the texture manager. Each disc is shaded from a dark red base using
 * bilinear value noise for blotches, per-pixel grain and a radial falloff, with an alpha ramp at
 * the rim. One seeded Random feeds every noise grid and grain value in a fixed order. cleanup
 * closes the texture and clears the flag, so the next lookup regenerates it.
 */
package com.solsanor.client.render.level;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * 血月纹理管理器
 * 使用 NativeImage 动态生成暗红色值噪声印记，适配 8 张图集（4x2）。
 */
public class BloodMoonTextureManager {
    private static final int PHASE_SIZE = 64;
    private static final int COLS = 4;
    private static final int ROWS = 2;
    private static final int TEXTURE_WIDTH = COLS * PHASE_SIZE;   // 256
    private static final int TEXTURE_HEIGHT = ROWS * PHASE_SIZE;   // 128

    private static ResourceLocation bloodMoonTextureLocation;
    private static DynamicTexture bloodMoonTexture;
    private static boolean initialized = false;

    /**
     * 初始化血月纹理
     */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;

        NativeImage image = generateBloodMoonImage();
        bloodMoonTexture = new DynamicTexture(image);
        bloodMoonTextureLocation = Minecraft.getInstance().getTextureManager().register("blood_moon_phases", bloodMoonTexture);
    }

    /**
     * Builds the texture lazily on first use, and again after cleanup.
     */
    public static ResourceLocation getTextureLocation() {
        if (!initialized) init();
        return bloodMoonTextureLocation;
    }

    public static void cleanup() {
        if (bloodMoonTexture != null) {
            bloodMoonTexture.close();
            bloodMoonTexture = null;
        }
        initialized = false;
    }

    private static NativeImage generateBloodMoonImage() {
        NativeImage image = new NativeImage(TEXTURE_WIDTH, TEXTURE_HEIGHT, true);
        Random noiseRandom = new Random(0xDEADBEL); // 固定种子，纹理每次生成一致

        // 为 8 个相位各生成一个独立的印记
        for (int phase = 0; phase < COLS * ROWS; phase++) {
            // Example: phase 5 gives column 1 and row 1, so its cell starts at pixel 64, 64.
            int phaseCol = phase % COLS;
            int phaseRow = phase / COLS;
            int baseX = phaseCol * PHASE_SIZE;
            int baseY = phaseRow * PHASE_SIZE;
            generateSingleMoonPhase(image, baseX, baseY, noiseRandom, phase);
        }
        return image;
    }

    private static void generateSingleMoonPhase(NativeImage image, int baseX, int baseY, Random random, int phase) {
        float centerX = baseX + PHASE_SIZE / 2f;
        float centerY = baseY + PHASE_SIZE / 2f;
        // With a radius of 30, pixels farther than 31.5 from the center are transparent. Pixels
        // between 28.5 and 31.5 fade linearly.
        float radius = PHASE_SIZE / 2f - 2f; // 略微缩小以留出边缘过渡空间

        // 生成单个相位的低频噪声场
        float[][] lowFreqNoise = generateNoiseField(PHASE_SIZE, PHASE_SIZE, 8, random);

        for (int x = 0; x < PHASE_SIZE; x++) {
            for (int y = 0; y < PHASE_SIZE; y++) {
                float dx = (x + baseX) - centerX;
                float dy = (y + baseY) - centerY;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                int pixelX = baseX + x;
                int pixelY = baseY + y;

                if (dist > radius + 1.5f) {
                    image.setPixelRGBA(pixelX, pixelY, 0x00000000);
                    continue;
                }

                // 边缘柔和过渡
                float edgeAlpha = 1.0f;
                if (dist > radius - 1.5f) {
                    // Example: at distance 30 the alpha factor is (31.5 - 30) / 3 = 0.5.
                    edgeAlpha = Math.max(0f, (radius + 1.5f - dist) / 3f);
                }

                // 基础血红色（RGB 110, 10, 6）
                final float baseR = 110f, baseG = 10f, baseB = 6f;
                // 低频噪声调制（血渍暗斑）
                float bloodSpot = lowFreqNoise[x][y];
                // Noise values lie in 0..1, so darkness scales the color by a factor between 1 and
                // 0.45.
                float darkness = 1f - bloodSpot * 0.55f;
                // 高频微噪点（纹理）
                float grain = (random.nextFloat() - 0.5f) * 0.25f;
                // 径向明暗
                float radialFactor = 1f - (dist / radius) * 0.4f;

                // radialFactor falls from 1 at the center to about 0.6 at the rim. The grain term
                // shifts red the most and blue the least around the base color.
                float finalR = (baseR + grain * 40f) * darkness * radialFactor;
                float finalG = (baseG + grain * 8f) * darkness * radialFactor;
                float finalB = (baseB + grain * 5f) * darkness * radialFactor;

                // 深色血斑
                if (bloodSpot > 0.75f) {
                    finalR *= 0.45f;
                    finalG *= 0.2f;
                    finalB *= 0.2f;
                }

                int r = clamp(finalR, 0, 255);
                int g = clamp(finalG, 0, 255);
                int b = clamp(finalB, 0, 255);
                int a = clamp(255f * edgeAlpha, 0, 255);

                // NativeImage stores red in the low byte and alpha in the high byte, hence the
                // reversed channel order.
                image.setPixelRGBA(pixelX, pixelY, (a << 24) | (b << 16) | (g << 8) | r);
            }
        }
    }

    private static float[][] generateNoiseField(int width, int height, int cellSize, Random random) {
        // A 64-pixel field with 8-pixel cells gives a 10 by 10 grid. The largest cell index used
        // is 63 / 8 = 7, so its +1 neighbour stays in range.
        int gridW = (int) Math.ceil((double) width / cellSize) + 2;
        int gridH = (int) Math.ceil((double) height / cellSize) + 2;
        float[][] grid = new float[gridW][gridH];
        for (int i = 0; i < gridW; i++) {
            for (int j = 0; j < gridH; j++) {
                grid[i][j] = random.nextFloat();
            }
        }
        float[][] result = new float[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                float gx = (float) x / cellSize;
                float gy = (float) y / cellSize;
                int x0 = (int) gx;
                int y0 = (int) gy;
                // fx and fy are the offsets inside the cell. They weight the four corner values,
                // blending first along x and then along y.
                float fx = gx - x0;
                float fy = gy - y0;
                float v00 = grid[x0][y0];
                float v10 = grid[x0 + 1][y0];
                float v01 = grid[x0][y0 + 1];
                float v11 = grid[x0 + 1][y0 + 1];
                float top = v00 * (1 - fx) + v10 * fx;
                float bottom = v01 * (1 - fx) + v11 * fx;
                result[x][y] = top * (1 - fy) + bottom * fy;
            }
        }
        return result;
    }

    private static int clamp(float value, int min, int max) {
        // The cast truncates toward zero before clamping, so 254.9 becomes 254 and -0.5 becomes 0.
        int v = (int) value;
        return Math.max(min, Math.min(max, v));
    }
}
