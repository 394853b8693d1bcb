package com.solsanor.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

/**
 * An integer block box, both corners inclusive.
 */
public class Box {
    public final int minX, minY, minZ, maxX, maxY, maxZ;

    public Box(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
    }

    public Box(int x1, int y1, int z1, int x2, int y2, int z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /**
     * Grown by amount on every side.
     */
    public Box expand(int amount) {
        return new Box(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    /**
     * Covers the whole blocks of the box.
     */
    public AABB toAABB() {
        return new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }

    /**
     * A random position in the box; with a group centre, one within groupDist of it on X and Z
     * (kept inside the box), at the centre's height.
     */
    public BlockPos randomPos(RandomSource random, BlockPos groupCenter, int groupDist) {
        if (groupCenter != null) {
            int d = Math.max(0, groupDist);
            int x = clamp(groupCenter.getX() - d + random.nextInt(2 * d + 1), minX, maxX);
            int z = clamp(groupCenter.getZ() - d + random.nextInt(2 * d + 1), minZ, maxZ);
            return new BlockPos(x, groupCenter.getY(), z);
        }
        return new BlockPos(minX + random.nextInt(maxX - minX + 1), minY + random.nextInt(maxY - minY + 1),
                minZ + random.nextInt(maxZ - minZ + 1));
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
