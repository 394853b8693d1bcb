// Stand-in for Minecraft 1.21.1: a world that can be changed (the server's levels).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;

public interface LevelAccessor extends LevelReader {
    Difficulty getDifficulty();

    int getMaxLocalRawBrightness(BlockPos pos);
}
