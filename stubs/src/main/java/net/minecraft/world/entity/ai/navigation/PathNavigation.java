// Stand-in for Minecraft 1.21.1: a mob's navigation: finds a path (PathFinder) and walks it node by node through
// the move control; a path that ends short of its target leaves the mob stuck at its end, and so does making no
// progress for 40 ticks.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected int tick;
    protected NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    private BlockPos targetPos;
    private boolean isStuck;
    private int lastProgressTick;
    private double bestDistance = Double.MAX_VALUE;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        // Minecraft sizes this search limit as the base follow range times 16; here it is fixed.
        this.pathFinder = createPathFinder(16 * 16);
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    public boolean isStableDestination(BlockPos pos) {
        return level.getBlockState(pos.below()).blocksMotion();
    }

    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    public Path createPath(BlockPos pos, int accuracy) {
        return createPath(Set.of(pos), 8, false, accuracy);
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(Set.of(entity.blockPosition()), 16, true, accuracy);
    }

    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy) {
        var range = mob.getAttribute(Attributes.FOLLOW_RANGE);
        return createPath(targets, regionOffset, offsetUpward, accuracy, range == null ? 16.0F : (float) range.getValue());
    }

    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange) {
        if (targets.isEmpty() || mob.getY() < level.getMinBuildHeight())
            return null;
        if (path != null && !path.isDone() && targets.contains(targetPos))
            return path;
        BlockPos start = mob.blockPosition();
        // This region covers only the mob's block; Minecraft's reaches followRange plus
        // regionOffset around the mob, shifted up a block when offsetUpward is set.
        Path found = pathFinder.findPath(new PathNavigationRegion(level, start, start), mob, targets, followRange + regionOffset, accuracy, 1.0F);
        if (found != null && found.getTarget() != null)
            targetPos = found.getTarget();
        return found;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        Path found = createPath(entity, 1);
        return found != null && moveTo(found, speed);
    }

    public boolean moveTo(Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        if (newPath != path) {
            path = newPath;
            isStuck = false;
            bestDistance = Double.MAX_VALUE;
            lastProgressTick = tick;
        }
        if (isDone() || path.getNodeCount() <= 0)
            return false;
        speedModifier = speed;
        return true;
    }

    public Path getPath() {
        return path;
    }

    public BlockPos getTargetPos() {
        return targetPos;
    }

    public void tick() {
        tick++;
        if (isDone())
            return;
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        // Minecraft advances at most one node a tick; this loop may pass several.
        while (!path.isDone()) {
            Vec3 next = path.getNextEntityPos(mob);
            if (Math.abs(mob.getX() - next.x) < reach && Math.abs(mob.getZ() - next.z) < reach && Math.abs(mob.getY() - next.y) < 1.0)
                path.advance();
            else
                break;
        }
        if (path.isDone()) {
            isStuck = !path.canReach();
            return;
        }
        Vec3 next = path.getNextEntityPos(mob);
        double distance = mob.position().distanceTo(next);
        if (distance < bestDistance - 0.05) {
            bestDistance = distance;
            lastProgressTick = tick;
        } else if (tick - lastProgressTick > 40) {
            isStuck = true;
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }

    public boolean isStuck() {
        return isStuck;
    }

    public void setCanFloat(boolean canFloat) {
        nodeEvaluator.setCanFloat(canFloat);
    }

    public boolean canFloat() {
        return nodeEvaluator.canFloat();
    }
}
