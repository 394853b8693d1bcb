// Stand-in for Minecraft 1.21.1: a kind of block entity (the mod registers none; only the registry is needed).
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
}
