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

    public long getSeed(net.minecraft.core.BlockPos pos) {
        long l = (long) (pos.getX() * 3129871) ^ (long) pos.getZ() * 116129781L ^ (long) pos.getY();
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }

    public boolean canBeReplaced() {
        return block.properties().replaceable;
    }

    public boolean liquid() {
        return block.properties().liquid;
    }

    public net.minecraft.world.level.material.FluidState getFluidState() {
        // Only the water and lava blocks give a fluid here; in Minecraft a waterlogged block, such
        // as a waterlogged slab, gives water too.
        var fluid = block == net.minecraft.world.level.block.Blocks.WATER ? net.minecraft.world.level.material.Fluids.WATER
                : block == net.minecraft.world.level.block.Blocks.LAVA ? net.minecraft.world.level.material.Fluids.LAVA : net.minecraft.world.level.material.Fluids.EMPTY;
        return fluid.defaultFluidState();
    }

    /** The stand-in's solid blocks are full cubes: every face of one is sturdy, and it hides what is behind it. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
        return block.properties().hasCollision;
    }

    public boolean canOcclude() {
        return block.properties().hasCollision;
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

    public boolean isSuffocating(BlockGetter level, BlockPos pos) {
        return block.properties().hasCollision;
    }

    /** Whether the block can stand at pos: a snow layer needs a solid block under it, the stand-in's other blocks stand anywhere. */
    public boolean canSurvive(net.minecraft.world.level.LevelReader level, BlockPos pos) {
        return !(block instanceof net.minecraft.world.level.block.SnowLayerBlock) || level.getBlockState(pos.below()).blocksMotion();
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

    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return getCollisionShape(level, pos);
    }

    /** The block's state properties (none of the stand-in's blocks sets any yet). */
    private final java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values = new java.util.HashMap<>();

    public boolean hasProperty(net.minecraft.world.level.block.state.properties.Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(net.minecraft.world.level.block.state.properties.Property<T> property) {
        // No state holds a property here, so reading FenceGateBlock.OPEN or TrapDoorBlock.OPEN
        // throws, while Minecraft's gates and trapdoors always carry it.
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) values.get(property);
    }

    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // A full cube or nothing here; Minecraft asks the block, so slabs, stairs and fences get
        // partial shapes.
        return blocksMotion() ? net.minecraft.world.phys.shapes.Shapes.block() : net.minecraft.world.phys.shapes.Shapes.empty();
    }

    public boolean requiresCorrectToolForDrops() {
        return block.properties().requiresCorrectToolForDrops;
    }

    public net.minecraft.world.level.block.SoundType getSoundType() {
        // Always stone here; Minecraft returns the sound type given in the block's properties.
        return net.minecraft.world.level.block.SoundType.STONE;
    }

    public net.minecraft.world.level.block.SoundType getSoundType(net.minecraft.world.level.LevelReader level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        return getSoundType();
    }

    /** No stand-in block drops experience or reacts to being broken. */
    public void spawnAfterBreak(net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.world.item.ItemStack tool, boolean dropExperience) {
    }

    /** The loot of a block is the block itself, when it needs no tool or the tool is right for it. */
    public java.util.List<net.minecraft.world.item.ItemStack> getDrops(net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        net.minecraft.world.item.ItemStack tool = params.getOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL);
        net.minecraft.world.item.Item item = block.asItem();
        if (item == net.minecraft.world.item.Items.AIR || requiresCorrectToolForDrops() && (tool == null || !tool.isCorrectToolForDrops(this)))
            return java.util.List.of();
        return java.util.List.of(new net.minecraft.world.item.ItemStack(item));
    }

    public boolean hasBlockEntity() {
        return block instanceof net.minecraft.world.level.block.EntityBlock;
    }

    public void randomTick(net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {
        block.randomTick(this, level, pos, random);
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
