package com.solsanor.utils;

import com.solsanor.utils.type.BlockKind;

import net.minecraft.core.BlockPos;

/**
 * One planned block of a path step: what must stand at blockPos. An empty packet (no position)
 * means the plan has nothing left.
 */
public class BlockPacket {
    public static final BlockPacket EMPTY = new BlockPacket(null, BlockKind.AIR);
    public final BlockPos blockPos;
    public final BlockKind blockKind;

    public BlockPacket(BlockPos blockPos, BlockKind blockKind) {
        this.blockPos = blockPos;
        this.blockKind = blockKind;
    }

    public boolean isEmpty() {
        return blockPos == null;
    }
}
