// Stand-in for Minecraft 1.21.1: decides which cells a mob may path through (here: the cells where nothing
// solid stands over the mob's height).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public abstract class NodeEvaluator {
    protected PathNavigationRegion currentContext;
    protected Mob mob;
    protected int entityWidth;
    protected int entityHeight;
    protected int entityDepth;
    protected boolean canPassDoors;
    protected boolean canFloat;

    public void prepare(PathNavigationRegion level, Mob mob) {
        this.currentContext = level;
        this.mob = mob;
        this.entityWidth = Mth.floor(mob.getBbWidth() + 1.0F);
        this.entityHeight = Mth.floor(mob.getBbHeight() + 1.0F);
        this.entityDepth = Mth.floor(mob.getBbWidth() + 1.0F);
    }

    public void done() {
        currentContext = null;
        mob = null;
    }

    /** The cell the search starts from: the mob's own. */
    public Node getStart() {
        BlockPos pos = mob.blockPosition();
        return new Node(pos.getX(), pos.getY(), pos.getZ());
    }

    /** The node at a cell the mob fits into (no block with collision over its height), or null. */
    public Node getNode(int x, int y, int z) {
        for (int dy = 0; dy < entityHeight; dy++)
            if (currentContext.getBlockState(new BlockPos(x, y + dy, z)).blocksMotion())
                return null;
        return new Node(x, y, z);
    }

    /** Stand-in: whether a path follows the target's height (flying) or keeps the start's (walking). */
    protected abstract boolean followsHeight();

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return canFloat;
    }
}
