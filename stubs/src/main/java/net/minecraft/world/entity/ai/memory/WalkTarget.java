// Stand-in for Minecraft 1.21.1: where a brain wants to walk (only its memory type is used).
package net.minecraft.world.entity.ai.memory;

public class WalkTarget {
}
