/*
 * Shifts a single column of terrain up or down by writing straight into chunk sections, skipping
 * the level's block-placement path and falling-block entities. The public method caches the top
 * five blocks and rewrites them dy blocks higher or lower. On a rise it then fills the gap below
 * with stone or deepslate; on a sink it clears the top with air. Each write goes through the
 * helper, which records the changed position per section. Once all writes are done, one section
 * update packet per touched section goes to the players the chunk map lists for the chunk.
 */
package com.solsanor.event.helper.earhquake;

import it.unimi.dsi.fastutil.shorts.ShortArraySet;
import it.unimi.dsi.fastutil.shorts.ShortSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

public class FastTerrainChanger {

    /**
     * 局部地形位移（不使用 FallingBlock 和 TE，直接修改区块段）
     * 仅支持直接修改高度的柱状操作 ($dy$)
     * @param dy Y 轴目标增量（正数为升高，负数为降低）
     */
    public static void displaceColumnDirect(ServerLevel level, int worldX, int worldZ, int surfaceY, int dy) {
        if (dy == 0) return; // 高度没变，直接跳过

        int chunkX = worldX >> 4;
        int chunkZ = worldZ >> 4;
        // Only chunks that are already loaded are changed; a column in an unloaded chunk is
        // skipped rather than loaded.
        if (!level.hasChunk(chunkX, chunkZ)) return;

        LevelChunk chunk = level.getChunk(chunkX, chunkZ);
        // The low four bits give the position inside the chunk; for example worldX -3 gives chunkX
        // -1 and localX 13.
        int localX = worldX & 15;
        int localZ = worldZ & 15;

        // 只缓存表层的 5 层方块
        int depth = 5;
        BlockState[] cachedStates = new BlockState[depth];

        // 提取原始地表方块
        for (int i = 0; i < depth; i++) {
            cachedStates[i] = chunk.getBlockState(new BlockPos(worldX, surfaceY - i, worldZ));
        }

        // Keyed by section so each touched section gets one packet, and the short set drops
        // positions written more than once.
        Map<SectionPos, ShortSet> sectionUpdates = new HashMap<>();

        // 如果是隆起 (Rise)
        if (dy > 0) {
            // 1. 放回土壤，但垫高 dy 格
            for (int i = 0; i < depth; i++) {
                int targetY = (surfaceY - i) + dy;
                setBlockStateDirect(chunk, localX, targetY, localZ, cachedStates[i], sectionUpdates);
            }
            // 2. 在原来的位置填补石头（Y < 0 处用深板岩）
            for (int i = 0; i < dy; i++) {
                // Starts at the old bottom of the cached stack, surfaceY - 4, and rises dy blocks:
                // with surfaceY 64 and dy 2 the soil went to 66 down to 62, and stone fills 60 and
                // 61, so no gap remains under it.
                int fillY = (surfaceY - depth + 1) + i;
                BlockState rock = fillY < 0 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();
                setBlockStateDirect(chunk, localX, fillY, localZ, rock, sectionUpdates);
            }
        }
        // 如果是塌陷 (Sink)
        else {
            int absDy = Math.abs(dy);
            // 1. 把土挖空，直接塞入凹陷更深的地下
            for (int i = 0; i < depth; i++) {
                // With surfaceY 64 and dy -2 the soil moves to 62 down to 58, replacing whatever
                // was there, and the air loop then clears 64 and 63.
                int targetY = (surfaceY - i) - absDy;
                setBlockStateDirect(chunk, localX, targetY, localZ, cachedStates[i], sectionUpdates);
            }
            // 2. 抹除掉表层，露出空气造成地裂天坑
            for (int i = 0; i < absDy; i++) {
                int airY = surfaceY - i;
                setBlockStateDirect(chunk, localX, airY, localZ, Blocks.AIR.defaultBlockState(), sectionUpdates);
            }
        }

        // 兵发四方：向周围的玩家发送方块更新包
        for (Map.Entry<SectionPos, ShortSet> entry : sectionUpdates.entrySet()) {
            SectionPos sectionPos = entry.getKey();
            ShortSet positions = entry.getValue();

            // The section Y is shifted back to a block Y so getSectionIndex can find the array
            // slot again; sections outside the chunk's range send nothing.
            int sectionIndex = chunk.getSectionIndex(sectionPos.y() << 4);
            if (sectionIndex >= 0 && sectionIndex < chunk.getSections().length) {
                LevelChunkSection section = chunk.getSection(sectionIndex);
                // Built only after every write, so the packet carries each position's final state
                // as read from the section.
                ClientboundSectionBlocksUpdatePacket packet = new ClientboundSectionBlocksUpdatePacket(sectionPos, positions, section);
                // 发送给看得到这个区块的所有玩家
                level.getChunkSource().chunkMap.getPlayers(chunk.getPos(), false).forEach(player -> {
                    player.connection.send(packet);
                });
            }
        }
    }

    private static void setBlockStateDirect(LevelChunk chunk, int localX, int y, int localZ, BlockState state, Map<SectionPos, ShortSet> sectionUpdates) {
        // Writes above or below the chunk's sections are dropped silently and never reach the
        // packet.
        int sectionIndex = chunk.getSectionIndex(y);
        if (sectionIndex < 0 || sectionIndex >= chunk.getSections().length) return;

        LevelChunkSection section = chunk.getSection(sectionIndex);
        section.setBlockState(localX, y & 15, localZ, state);
        // As the level's setBlock path would: the heightmaps and the light follow the write, and
        // the chunk is saved with it.
        chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE).update(localX, y, localZ, state);
        chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.MOTION_BLOCKING).update(localX, y, localZ, state);
        chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES).update(localX, y, localZ, state);
        chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR).update(localX, y, localZ, state);
        ((ServerLevel) chunk.getLevel()).getChunkSource().getLightEngine()
                .checkBlock(new BlockPos(chunk.getPos().getMinBlockX() + localX, y, chunk.getPos().getMinBlockZ() + localZ));
        chunk.setUnsaved(true);

        // The section Y is taken from the index, so the key is the one the send loop converts
        // back.
        int trueSectionY = chunk.getSectionYFromSectionIndex(sectionIndex);
        SectionPos sectionPos = SectionPos.of(chunk.getPos(), trueSectionY);

        // Packs the section-relative position as x in bits 8-11, z in bits 4-7 and y in bits 0-3;
        // localX 3, localZ 5 and y 66 give 768 + 80 + 2 = 850.
        short posInSection = (short) ((localX << 8) | (localZ << 4) | (y & 15));
        sectionUpdates.computeIfAbsent(sectionPos, k -> new ShortArraySet()).add(posInSection);
    }
}
