// Stand-in for Minecraft 1.21.1: a chunk column of sections, with its block entities (flat world by default:
// bedrock, stone, dirt, grass at y 63).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    public static final int MIN_Y = -64;
    public static final int SECTIONS = 24;
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[SECTIONS];
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        for (int i = 0; i < SECTIONS; i++) {
            int bottom = MIN_Y + i * 16;
            sections[i] = new LevelChunkSection(bottom >= 64 ? Blocks.AIR.defaultBlockState() : Blocks.STONE.defaultBlockState());
        }
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++) {
                set(x, MIN_Y, z, Blocks.BEDROCK.defaultBlockState());
                for (int y = 60; y < 63; y++)
                    set(x, y, z, Blocks.DIRT.defaultBlockState());
                set(x, 63, z, Blocks.GRASS_BLOCK.defaultBlockState());
            }
    }

    private void set(int x, int y, int z, BlockState state) {
        sections[(y - MIN_Y) >> 4].setBlockState(x, y, z, state);
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    public int getSectionIndex(int y) {
        return (y - MIN_Y) >> 4;
    }

    public BlockState getBlockState(BlockPos blockPos) {
        int y = blockPos.getY();
        if (y < MIN_Y || y >= MIN_Y + SECTIONS * 16)
            return Blocks.AIR.defaultBlockState();
        return sections[(y - MIN_Y) >> 4].getBlockState(blockPos.getX() & 15, y & 15, blockPos.getZ() & 15);
    }

    public BlockState setBlockState(BlockPos blockPos, BlockState state, boolean moved) {
        // The moved flag is never read, and no onRemove, onPlace or heightmap update runs here,
        // unlike Minecraft's chunk.
        int y = blockPos.getY();
        if (y < MIN_Y || y >= MIN_Y + SECTIONS * 16)
            return null;
        BlockState old = sections[(y - MIN_Y) >> 4].setBlockState(blockPos.getX() & 15, y & 15, blockPos.getZ() & 15, state);
        if (old != state) {
            unsaved = true;
            if (old.getBlock() != state.getBlock())
                blockEntities.remove(blockPos.immutable());
            if (state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock entityBlock && !blockEntities.containsKey(blockPos)) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(blockPos.immutable(), state);
                blockEntity.setLevel(level);
                blockEntities.put(blockPos.immutable(), blockEntity);
            }
        }
        return old == state ? null : old;
    }

    /** The y just above the highest non-air block of a column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type argument is never read: every kind counts any non-air block, where Minecraft
        // keeps a separate map per type, so MOTION_BLOCKING skips short grass and flowers.
        for (int i = SECTIONS - 1; i >= 0; i--) {
            if (sections[i].hasOnlyAir())
                continue;
            for (int y = 15; y >= 0; y--)
                if (!sections[i].getBlockState(x & 15, y, z & 15).isAir())
                    return MIN_Y + i * 16 + y + 1;
        }
        return MIN_Y;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        // A new, unlinked Heightmap each call; Minecraft returns the chunk's stored map of that
        // type.
        return new Heightmap();
    }

    public int getSectionYFromSectionIndex(int index) {
        return (MIN_Y >> 4) + index;
    }

    public BlockEntity getBlockEntity(BlockPos blockPos) {
        return blockEntities.get(blockPos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }
}
