// Stand-in for Minecraft 1.21.1: the vertex formats used (BLOCK: position, colour, uv, light, normal = 32 bytes).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat(32);
    public static final VertexFormat POSITION = new VertexFormat(12);
}
