// Stand-in for Minecraft 1.21.1: a ray through the blocks, and which blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /**
     * Whether the ray stops in this block: for collision and visual shapes, blocks with collision (the stand-in has no
     * block whose visual shape differs from its collision shape); for outlines, every non-air block.
     */
    public boolean stopsAt(BlockState state) {
        if (state.liquid())
            return fluid != Fluid.NONE;
        return block == Block.COLLIDER || block == Block.VISUAL ? state.blocksMotion() : !state.isAir();
    }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER
    }
}
