// Stand-in for Minecraft 1.21.1: the changed blocks of one chunk section, with their new states.
package net.minecraft.network.protocol.game;

import java.util.function.BiConsumer;

import it.unimi.dsi.fastutil.shorts.ShortSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class ClientboundSectionBlocksUpdatePacket implements Packet<Object> {
    private final SectionPos sectionPos;
    private final short[] positions;
    private final BlockState[] states;

    public ClientboundSectionBlocksUpdatePacket(SectionPos sectionPos, ShortSet positions, LevelChunkSection section) {
        this.sectionPos = sectionPos;
        this.positions = positions.toShortArray();
        this.states = new BlockState[this.positions.length];
        for (int i = 0; i < this.positions.length; i++) {
            short p = this.positions[i];
            states[i] = section.getBlockState(p >>> 8 & 15, p & 15, p >>> 4 & 15);
        }
    }

    /**
     * Passes a fresh BlockPos each call; the game reuses one mutable position, which a consumer
     * must copy to keep.
     */
    public void runUpdates(BiConsumer<BlockPos, BlockState> consumer) {
        for (int i = 0; i < positions.length; i++)
            consumer.accept(sectionPos.relativeToBlockPos(positions[i]), states[i]);
    }
}
