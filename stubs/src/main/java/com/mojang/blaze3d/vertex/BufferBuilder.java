// Stand-in for Minecraft 1.21.1: collects vertices (counted) into a mesh.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private int vertices;

    /**
     * Ignores the buffer and format; Minecraft writes each vertex's bytes there.
     */
    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices == 0)
            throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(vertices, mode);
    }
}
