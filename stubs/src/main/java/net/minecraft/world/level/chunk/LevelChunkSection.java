// Stand-in for Minecraft 1.21.1: a 16x16x16 block section (uniform until a block differs).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState uniform;
    private BlockState[] states;
    private int nonAir;

    public LevelChunkSection(BlockState fill) {
        this.uniform = fill;
        this.nonAir = fill.isAir() ? 0 : 4096;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | x & 15;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? uniform : states[index(x, y, z)];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return setBlockState(x, y, z, state, true);
    }

    /**
     * useLocks is ignored and no lock is taken; Minecraft's section also counts randomly ticking
     * blocks and fluids, unlike this one.
     */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockState old = getBlockState(x, y, z);
        if (old == state)
            return old;
        if (states == null) {
            states = new BlockState[4096];
            java.util.Arrays.fill(states, uniform);
        }
        states[index(x, y, z)] = state;
        if (old.isAir() && !state.isAir())
            nonAir++;
        else if (!old.isAir() && state.isAir())
            nonAir--;
        return old;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    public static BlockState air() {
        return Blocks.AIR.defaultBlockState();
    }
}
