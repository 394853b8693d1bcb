// Stand-in for Minecraft 1.21.1: a container block entity whose items may come from a loot table.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements net.minecraft.world.Container {
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    protected abstract java.util.List<net.minecraft.world.item.ItemStack> getItems();

    /** The stand-in has no loot data, so unpacking only uses the table up. */
    public void unpackLootTable(net.minecraft.world.entity.player.Player player) {
        lootTable = null;
    }

    @Override
    public int getContainerSize() {
        return getItems().size();
    }

    @Override
    public net.minecraft.world.item.ItemStack getItem(int slot) {
        unpackLootTable(null);
        return getItems().get(slot);
    }

    @Override
    public void setItem(int slot, net.minecraft.world.item.ItemStack stack) {
        unpackLootTable(null);
        // Stores the stack unchanged; Minecraft also limits its count to the slot's maximum stack
        // size.
        getItems().set(slot, stack);
        setChanged();
    }

    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    public void setLootTable(ResourceKey<LootTable> lootTable) {
        this.lootTable = lootTable;
    }

    public long getLootTableSeed() {
        return lootTableSeed;
    }

    public void setLootTableSeed(long seed) {
        this.lootTableSeed = seed;
    }
}
