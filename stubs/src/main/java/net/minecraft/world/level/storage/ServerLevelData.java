// Stand-in for Minecraft 1.21.1: a server world's stored weather clocks.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    void setRainTime(int time);

    void setClearWeatherTime(int time);
}
