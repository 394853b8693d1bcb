// Stand-in for Minecraft 1.21.1: cells for walking: the path keeps to the ground, stepping up one block where the
// mob fits above it and stepping down drops of up to three blocks.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class WalkNodeEvaluator extends NodeEvaluator {
    /** As the game's: a mob in the air starts from the floor below it (one floating in water, where it is). */
    @Override
    public Node getStart() {
        Node start = super.getStart();
        if (mob.onGround() || canFloat() && mob.isInWater())
            return start;
        int y = start.y;
        while (y > mob.level().getMinBuildHeight() && !currentContext.getBlockState(new BlockPos(start.x, y - 1, start.z)).blocksMotion())
            y--;
        return new Node(start.x, y, start.z);
    }

    @Override
    public Node getNode(int x, int y, int z) {
        Node node = super.getNode(x, y, z);
        if (node == null)
            return super.getNode(x, y + 1, z);
        for (int drop = 0; drop < 3 && !currentContext.getBlockState(new BlockPos(x, node.y - 1, z)).blocksMotion(); drop++)
            node = new Node(x, node.y - 1, z);
        return node;
    }

    @Override
    protected boolean followsHeight() {
        return false;
    }
}
