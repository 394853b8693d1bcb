// Stand-in for Minecraft 1.21.1: one block cell of a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/**
 * Unlike Minecraft's Node, equals and hashCode are not overridden, so two nodes for one cell
 * compare unequal.
 */
public class Node {
    public final int x;
    public final int y;
    public final int z;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float distanceManhattan(BlockPos pos) {
        return Math.abs(pos.getX() - x) + Math.abs(pos.getY() - y) + Math.abs(pos.getZ() - z);
    }

    public BlockPos asBlockPos() {
        return new BlockPos(x, y, z);
    }
}
