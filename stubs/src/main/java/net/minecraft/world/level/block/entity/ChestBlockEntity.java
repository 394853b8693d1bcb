// Stand-in for Minecraft 1.21.1: a chest's block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    private final java.util.List<net.minecraft.world.item.ItemStack> items = new java.util.ArrayList<>(java.util.Collections.nCopies(27, net.minecraft.world.item.ItemStack.EMPTY));

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    protected java.util.List<net.minecraft.world.item.ItemStack> getItems() {
        return items;
    }

    /** No player opens a chest in the stand-in. */
    public static int getOpenCount(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        // Both arguments are ignored here; Minecraft counts the players who have the chest at pos
        // open.
        return 0;
    }
}
