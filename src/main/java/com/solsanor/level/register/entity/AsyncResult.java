/*
 * Bundles one crater plan built off the server thread: block changes grouped by chunk, debris to
 * launch and mobs to spawn.
 */
package com.solsanor.level.register.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

record AsyncResult(
    Map<ChunkPos, List<MultiBlockMeteorEntity.BlockMutation>> mutations,
    List<MultiBlockMeteorEntity.DebrisLaunchParams> debris,
    List<MultiBlockMeteorEntity.MobSpawnParams> mobs
) {}
