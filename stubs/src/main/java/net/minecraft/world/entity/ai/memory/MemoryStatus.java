// Stand-in for Minecraft 1.21.1: what a behaviour requires of a memory to start.
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus {
    VALUE_PRESENT, VALUE_ABSENT, REGISTERED
}
