/*
 * Hooks the server level's per-chunk tick and posts a ChunkTickEvent on the NeoForge bus for each
 * chunk. The event is posted before that chunk's vanilla tick work.
 */
package com.solsanor.mixin;

import com.solsanor.event.register.ChunkTickEvent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Posts a ChunkTickEvent for every chunk the server level ticks.
 */
@Mixin(ServerLevel.class)
public class ChunkTickMixin {
    /**
     * At HEAD, listeners run before the vanilla chunk work in the same call.
     */
    @Inject(method = "tickChunk", at = @At("HEAD"))
    private void solsanor$postChunkTick(LevelChunk chunk, int randomTickSpeed, CallbackInfo ci) {
        // The Object cast lets the mixin class reach the ServerLevel it is merged into.
        NeoForge.EVENT_BUS.post(new ChunkTickEvent(chunk, ((ServerLevel) (Object) this).isClientSide()));
    }
}
