// Stand-in for Minecraft 1.21.1: height map kinds (the stand-in computes every kind from the highest solid or
// liquid block of a column).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /** The stand-in reads heights from the chunk's blocks whenever asked, so a direct block write needs no upkeep here. */
    public boolean update(int x, int y, int z, net.minecraft.world.level.block.state.BlockState state) {
        return false;
    }

    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
