// Stand-in for Minecraft 1.21.1: a creative inventory tab (the mod registers none; only the registry is needed).
package net.minecraft.world.item;

public class CreativeModeTab {
}
