// Stand-in for Minecraft 1.21.1: a block falling as an entity; it lands as the block again, or drops as an item
// where it cannot be placed.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Takes the block out of the world and lets it fall from there. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Minecraft leaves the block's fluid there, not air, and clears waterlogging from the
        // falling state.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Level.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        super.tick();
        if (blockState.isAir()) {
            discard();
            return;
        }
        time++;
        setDeltaMovement(getDeltaMovement().add(0, -getGravity(), 0));
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide)
            return;
        BlockPos pos = blockPosition();
        if (onGround()) {
            // Minecraft also requires that the block can survive there before placing it.
            if (level().getBlockState(pos).canBeReplaced())
                level().setBlock(pos, blockState, Level.UPDATE_ALL);
            else
                dropAsItem();
            discard();
        } else if (time > 600 || pos.getY() < level().getMinBuildHeight()) {
            dropAsItem();
            discard();
        }
    }

    private void dropAsItem() {
        // Minecraft also checks the entity drops game rule.
        if (dropItem && !blockState.getBlock().asItem().equals(net.minecraft.world.item.Items.AIR))
            level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(blockState.getBlock())));
    }
}
