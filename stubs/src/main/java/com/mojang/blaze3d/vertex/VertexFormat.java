// Stand-in for Minecraft 1.21.1: a vertex layout (only its size in bytes) and the primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final int vertexSize;

    public VertexFormat(int vertexSize) {
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public enum Mode {
        QUADS
    }
}
