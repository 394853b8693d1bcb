// Stand-in for Minecraft 1.21.1: a position a mob looks at (only its memory type is used).
package net.minecraft.world.entity.ai.behavior;

public interface PositionTracker {
}
