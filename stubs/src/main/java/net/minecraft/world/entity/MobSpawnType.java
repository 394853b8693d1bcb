// Stand-in for Minecraft 1.21.1: why a mob is spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    EVENT,
    CONVERSION,
    COMMAND
}
