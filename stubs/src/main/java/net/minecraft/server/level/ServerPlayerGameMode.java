// Stand-in for Minecraft 1.21.1: a player's block breaking and placing, posting NeoForge's block events.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled())
            return false;
        // Minecraft also refuses breaking for players whose game mode restricts it, such as
        // adventure or spectator, and produces drops through the block's player-destroy logic with
        // the held tool.
        return level.destroyBlock(pos, !player.isCreative(), player);
    }

    /** Places the held block item at the position (the game's use of a block item on a face). */
    public boolean placeBlock(ItemStack stack, BlockPos pos) {
        if (!(stack.getItem() instanceof BlockItem blockItem))
            return false;
        ServerLevel level = player.serverLevel();
        BlockState placed = blockItem.getBlock().defaultBlockState();
        if (!level.getBlockState(pos).canBeReplaced())
            return false;
        level.setBlock(pos, placed, 3);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, player)).isCanceled()) {
            level.removeBlock(pos, false);
            return false;
        }
        if (!player.isCreative())
            stack.shrink(1);
        return true;
    }
}
