// Stand-in for Minecraft 1.21.1: cells for flying (the path climbs and sinks toward the target in a straight line).
package net.minecraft.world.level.pathfinder;

public class FlyNodeEvaluator extends NodeEvaluator {
    @Override
    protected boolean followsHeight() {
        return true;
    }
}
