// Stand-in for Minecraft 1.21.1: net.minecraft.core.SectionPos (a 16x16x16 section's coordinates, section-relative shorts).
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static SectionPos of(ChunkPos chunkPos, int sectionY) {
        return new SectionPos(chunkPos.x, sectionY, chunkPos.z);
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }

    public static int sectionToBlockCoord(int sectionCoord) {
        return sectionCoord << 4;
    }

    public static int sectionRelative(int blockCoord) {
        return blockCoord & 15;
    }

    /** Packs a block's position inside its section as x<<8 | z<<4 | y. */
    public static short sectionRelativePos(BlockPos pos) {
        int x = sectionRelative(pos.getX());
        int y = sectionRelative(pos.getY());
        int z = sectionRelative(pos.getZ());
        return (short) (x << 8 | z << 4 | y);
    }

    /** The block position of a packed section-relative short inside this section. */
    public BlockPos relativeToBlockPos(short packed) {
        return new BlockPos(minBlockX() + (packed >>> 8 & 15), minBlockY() + (packed & 15), minBlockZ() + (packed >>> 4 & 15));
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    public ChunkPos chunk() {
        return new ChunkPos(x(), z());
    }

    public int minBlockX() {
        return sectionToBlockCoord(x());
    }

    public int minBlockY() {
        return sectionToBlockCoord(y());
    }

    public int minBlockZ() {
        return sectionToBlockCoord(z());
    }
}
