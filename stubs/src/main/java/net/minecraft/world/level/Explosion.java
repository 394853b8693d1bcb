// Stand-in for Minecraft 1.21.1: an explosion that happened: where, how strong, and what it did to blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Holds data only; the game's Explosion does its own ray casting, damage and block breaking, here
 * done by Level.explode.
 */
public class Explosion {
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Entity source, Vec3 center, float radius, BlockInteraction blockInteraction) {
        this.source = source;
        this.center = center;
        this.radius = radius;
        this.blockInteraction = blockInteraction;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
