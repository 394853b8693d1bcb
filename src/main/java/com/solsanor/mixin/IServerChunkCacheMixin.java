/*
 * Exposes ServerChunkCache's distanceManager field to other code through a getter that Mixin
 * generates.
 */
package com.solsanor.mixin;

import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.ServerChunkCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerChunkCache.class)
public interface IServerChunkCacheMixin {
    /**
     * Callers cast a ServerChunkCache instance to this interface to call it.
     */
    @Accessor("distanceManager")
    public DistanceManager getDistanceManager();
}
