// Stand-in for Minecraft 1.21.1: a world's stored settings and weather.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean isRaining();

    boolean isHardcore();
}
