// Stand-in for Minecraft 1.21.1: a built mesh (its vertex count and mode).
package com.mojang.blaze3d.vertex;

public record MeshData(int vertexCount, VertexFormat.Mode mode) {
}
