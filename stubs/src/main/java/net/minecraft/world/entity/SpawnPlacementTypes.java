// Stand-in for Minecraft 1.21.1: the spawn placements (on the ground: a sturdy block below, two free spaces).
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    SpawnPlacementType ON_GROUND = (level, pos, type) -> {
        BlockState below = level.getBlockState(pos.below());
        return below.isFaceSturdy(level, pos.below(), Direction.UP) && !below.is(Blocks.BEDROCK)
                && isEmpty(level.getBlockState(pos)) && isEmpty(level.getBlockState(pos.above()));
    };

    private static boolean isEmpty(BlockState state) {
        return !state.blocksMotion() && state.getFluidState().isEmpty();
    }
}
