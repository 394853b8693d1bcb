// Stand-in for Minecraft 1.21.1: the growable byte store behind a BufferBuilder (only its capacity).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    final int capacity;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    /** Frees the store (the stand-in holds no native memory). */
    @Override
    public void close() {
    }
}
