// Stand-in for Minecraft 1.21.1: the chunk ticket manager (the stand-in keeps every chunk it made loaded).
package net.minecraft.server.level;

public class DistanceManager {
}
