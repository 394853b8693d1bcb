// Stand-in for Minecraft 1.21.1: an image in memory (pixels as ABGR ints); closing frees it.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getPixelRGBA(int x, int y) {
        // Minecraft rejects coordinates outside the image; this stub lets an x past the width wrap
        // into the next row.
        return pixels()[x + y * width];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels()[x + y * width] = abgr;
    }

    private int[] pixels() {
        if (pixels == null)
            throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
