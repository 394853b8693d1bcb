// Stand-in for Minecraft 1.21.1: finds a path as a straight line of cells from the evaluator's start toward the
// nearest target (on foot, at the heights the evaluator gives), ending early (not reaching) at the first cell the
// evaluator refuses, past the range or past the node budget.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) {
        nodeEvaluator.prepare(region, mob);
        BlockPos start = nodeEvaluator.getStart().asBlockPos();
        BlockPos target = targets.stream().min(Comparator.comparingDouble(start::distSqr)).orElseThrow();
        boolean flying = nodeEvaluator.followsHeight();
        double dx = target.getX() - start.getX(), dy = flying ? target.getY() - start.getY() : 0, dz = target.getZ() - start.getZ();
        int steps = Mth.ceil(Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) * 2);
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node(start.getX(), start.getY(), start.getZ()));
        int budget = (int) (maxVisitedNodes * searchDepthMultiplier);
        boolean blocked = false;
        for (int i = 1; i <= steps && !blocked; i++) {
            Node last = nodes.get(nodes.size() - 1);
            // A walking path keeps the start's y at every cell here, so any one-block step stops
            // it, while Minecraft's walking paths climb single blocks and drop down ledges.
            int x = Mth.floor(start.getX() + 0.5 + dx * i / steps), z = Mth.floor(start.getZ() + 0.5 + dz * i / steps),
                    y = flying ? Mth.floor(start.getY() + 0.5 + dy * i / steps) : last.y;
            if (last.x == x && last.y == y && last.z == z || !flying && last.x == x && last.z == z)
                continue;
            Node node = nodes.size() < budget && start.distSqr(new BlockPos(x, y, z)) <= maxRange * maxRange ? nodeEvaluator.getNode(x, y, z) : null;
            if (node == null)
                blocked = true;
            else
                nodes.add(node);
        }
        nodeEvaluator.done();
        return new Path(nodes, target, nodes.get(nodes.size() - 1).distanceManhattan(target) <= accuracy);
    }
}
