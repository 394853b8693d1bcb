// Stand-in for Minecraft 1.21.1: a GPU vertex buffer; it keeps the uploaded mesh, drawing does nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.ShaderInstance;

public class VertexBuffer implements AutoCloseable {
    private MeshData mesh;

    public VertexBuffer(Usage usage) {
    }

    public void bind() {}

    public static void unbind() {}

    public void upload(MeshData mesh) {
        this.mesh = mesh;
    }

    public MeshData mesh() {
        return mesh;
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {}

    @Override
    public void close() {
        mesh = null;
    }

    public enum Usage {
        STATIC
    }
}
