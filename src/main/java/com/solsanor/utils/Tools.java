package com.solsanor.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Tools {
    /**
     * The point a block up from the block's bottom centre: about where the eyes of a mob standing
     * in that block are, which is what the path builder measures its distances from.
     */
    public static Vec3 blockPosToVec3(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
    }
}
