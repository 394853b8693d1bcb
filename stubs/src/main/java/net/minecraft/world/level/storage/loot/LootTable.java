// Stand-in for Minecraft 1.21.1: a loot table (the stand-in names tables by key; it has no loot data).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
