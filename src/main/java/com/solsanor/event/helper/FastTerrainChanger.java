/*
 * Queues block changes and applies them on the server tick within a time budget, writing straight
 * into chunk sections instead of using the level's normal block-setting path. enqueueChange adds
 * to one static queue while holding that queue's lock. serverTickProcess drains the queue for
 * about 3 ms, allows at most 8 changes per 16x16x16 section in a tick, and records the
 * section-relative positions that actually changed. Afterwards it sends one section update packet
 * per touched section to that chunk's tracking players and refreshes the section status in the
 * light engine. setBlockFast1201 does each write, triggers a light check, updates the heightmaps
 * and sets the save flag.
 */
package com.solsanor.event.helper;

import it.unimi.dsi.fastutil.shorts.ShortArraySet;
import it.unimi.dsi.fastutil.shorts.ShortSet;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

public class FastTerrainChanger {

    // 静态队列，服务器运行期间常驻；预分配 10W 容量
    private static final Queue<ChangeTask> TASK_QUEUE = new ArrayDeque<>(100000);

    // 每 tick 最多用于处理方块变更的毫秒数
    private static final long MAX_MS_PER_TICK = 3;

    // 每个区块段每 tick 最多更新的方块数
    private static final int MAX_UPDATES_PER_SECTION_PER_TICK = 8;

    /**
     * An immutable pair of target position and new state, created only by enqueueChange.
     */
    public static class ChangeTask {
        public final BlockPos pos;
        public final BlockState newState;

        public ChangeTask(BlockPos pos, BlockState newState) {
            // immutable() stores a fixed copy of the position, so a caller reusing a mutable
            // position cannot move a change that is already queued.
            this.pos = pos.immutable();
            this.newState = newState;
        }
    }

    /**
     * 入队：直接 add。
     * 为了保证多线程安全（防止其他线程入队时与主线程 Poll 冲突），
     * 这里必须加锁。
     */
    public static void enqueueChange(BlockPos pos, BlockState newState) {
        // 哪怕是 Queue 也要线程安全
        synchronized (TASK_QUEUE) {
            // The queue is static and shared by every level passed to serverTickProcess, so both
            // adding and draining lock on the queue object itself.
            TASK_QUEUE.add(new ChangeTask(pos, newState));
        }
    }

    public static void serverTickProcess(ServerLevel level) {
        // This quick exit reads the queue without the lock; an entry added at the same moment is
        // handled on a later tick.
        if (TASK_QUEUE.isEmpty()) return;

        long startTime = System.currentTimeMillis();

        // The map is keyed by section. Each set holds the packed positions changed this tick, and
        // its size is the counter for the per-section cap.
        Map<SectionPos, ShortSet> sectionUpdates = new HashMap<>();

        synchronized (TASK_QUEUE) {
            // Elapsed time is measured in wall-clock milliseconds from startTime, so draining
            // stops once more than 3 ms have passed even if tasks remain.
            while (!TASK_QUEUE.isEmpty() &&
                    (System.currentTimeMillis() - startTime) <= MAX_MS_PER_TICK) {

                // 取出队首任务
                ChangeTask task = TASK_QUEUE.poll();
                if (task == null) continue;

                SectionPos sectionPos = SectionPos.of(task.pos);
                ShortSet currentSet = sectionUpdates.get(sectionPos);

                // Only successful changes count toward the cap. Once a section has 8, its further
                // tasks go to the back of the queue for a later tick instead of being dropped.
                if (currentSet != null && currentSet.size() >= MAX_UPDATES_PER_SECTION_PER_TICK) {
                    // Re-enqueue
                    TASK_QUEUE.add(task);
                    continue;
                }

                int chunkX = sectionPos.x();
                int chunkZ = sectionPos.z();

                // The false argument returns only an already loaded chunk. When the result is null
                // the task has already been polled and is not queued again, so it is lost.
                LevelChunk chunk = level.getChunkSource().getChunk(chunkX, chunkZ, false);

                if (chunk != null && setBlockFast1201(level, chunk, task.pos, task.newState)) {
                    // Only positions whose block actually changed are recorded, so the packets
                    // never list untouched blocks. sectionRelativePos packs the local x, y and z
                    // into one short.
                    short shortPos = SectionPos.sectionRelativePos(task.pos);
                    sectionUpdates.computeIfAbsent(sectionPos, k -> new ShortArraySet()).add(shortPos);
                }
            }
        }

        // --- 光照与网络同步 ---
        if (!sectionUpdates.isEmpty()) {
            ThreadedLevelLightEngine lightEngine = level.getChunkSource().getLightEngine();

            // Runs once for each section that changed at least one block this tick.
            sectionUpdates.forEach((sectionPos, shortPositions) -> {
                LevelChunk chunk = level.getChunk(sectionPos.x(), sectionPos.z());

                // Turns the section's bottom Y into an index into the chunk's section array. The
                // bounds check skips sending a packet for sections outside the level's height.
                int index = level.getSectionIndex(sectionPos.minBlockY());
                if (index >= 0 && index < chunk.getSections().length) {
                    // The packet reads the current state of each listed position from this section
                    // and goes to every player tracking the chunk. The light status update after
                    // this block runs for every touched section, including ones the bounds check
                    // skipped.
                    LevelChunkSection section = chunk.getSection(index);

                    // 直接把 ShortSet 扔给构造函数即可
                    ClientboundSectionBlocksUpdatePacket packet = new ClientboundSectionBlocksUpdatePacket(
                            sectionPos,
                            shortPositions,
                            section
                    );

                    // 发送给追踪者
                    level.getChunkSource().chunkMap.getPlayers(sectionPos.chunk(), false)
                            .forEach(player -> player.connection.send(packet));
                }

                // 更新光照引擎中的区块段状态
                lightEngine.updateSectionStatus(sectionPos, false);
            });
        }
    }

    /**
     * Returns true only when the block was written. A Y outside the build height, or a state
     * identical to the current one, returns false, and the caller records neither.
     */
    private static boolean setBlockFast1201(ServerLevel level, LevelChunk chunk, BlockPos pos, BlockState newState) {
        int y = pos.getY();
        if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) return false;

        int sectionIndex = chunk.getSectionIndex(y);
        LevelChunkSection section = chunk.getSection(sectionIndex);

        // & 15 gives the coordinate inside the 16-block section and also works for negative
        // values: for example, x = -1 gives 15.
        int localX = pos.getX() & 15;
        int localY = y & 15;
        int localZ = pos.getZ() & 15;

        BlockState oldState = section.getBlockState(localX, localY, localZ);
        // Compares by reference, so nothing is written when the section already holds this exact
        // state instance.
        if (oldState == newState) return false;

        section.setBlockState(localX, localY, localZ, newState);
        // The light engine rechecks the changed position, as the level's setBlock path would.
        level.getChunkSource().getLightEngine().checkBlock(pos);

        // Each of the four heightmaps rechecks the top of this column for the new state at y. This
        // keeps surface queries consistent, such as the MOTION_BLOCKING_NO_LEAVES lookup used by
        // MeteorSpawner.
        chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE).update(localX, y, localZ, newState);
        chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.MOTION_BLOCKING).update(localX, y, localZ, newState);
        chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES).update(localX, y, localZ, newState);
        chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR).update(localX, y, localZ, newState);

        // Marks the chunk so that these direct section writes are included in the next save.
        chunk.setUnsaved(true);
        return true;
    }
}
