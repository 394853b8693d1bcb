// Stand-in for Minecraft 1.21.1: a block with its property values (the stand-in's blocks have one state each
// unless they declare properties).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.builtInRegistryHolder().is(tag);
    }

    public Holder<Block> getBlockHolder() {
        return block.builtInRegistryHolder();
    }

    public boolean isAir() {
        return block.properties().isAir;
    }

    public boolean canBeReplaced() {
        return block.properties().replaceable;
    }

    public boolean liquid() {
        return block.properties().liquid;
    }

    public boolean blocksMotion() {
        return block.properties().hasCollision;
    }

    public boolean isSolid() {
        return block.properties().hasCollision;
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return block.properties().hasCollision;
    }

    public boolean isRandomlyTicking() {
        return block.properties().randomlyTicks;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.properties().destroyTime;
    }

    public int getLightEmission() {
        return block.properties().lightEmission;
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
