package com.solsanor.event.register;

import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

/**
 * Posted for each ticking chunk of a level (see mixin ChunkTickMixin).
 */
public class ChunkTickEvent extends Event {
    private final LevelChunk chunk;
    private final boolean client;

    public ChunkTickEvent(LevelChunk chunk, boolean client) {
        this.chunk = chunk;
        this.client = client;
    }

    public boolean isClient() {
        return client;
    }

    public LevelChunk GetChunk() {
        return chunk;
    }
}
