// Stand-in for Minecraft 1.21.1: read access to a world's blocks, height and light.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    int getMinBuildHeight();

    int getMaxBuildHeight();

    int getBrightness(LightLayer layer, BlockPos pos);

    default net.minecraft.world.level.material.FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    default boolean containsAnyLiquid(net.minecraft.world.phys.AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(net.minecraft.util.Mth.floor(box.minX), net.minecraft.util.Mth.floor(box.minY), net.minecraft.util.Mth.floor(box.minZ),
                net.minecraft.util.Mth.ceil(box.maxX) - 1, net.minecraft.util.Mth.ceil(box.maxY) - 1, net.minecraft.util.Mth.ceil(box.maxZ) - 1))
            if (!getFluidState(pos).isEmpty())
                return true;
        return false;
    }
}
