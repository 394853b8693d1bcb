/*
 * Tells the client about a chunk, identified by its chunk X and Z coordinates. The codec writes
 * the two ints with X before Z, and decode reads them back in the same order. handle then runs on
 * the main thread and, when a client level exists, calls that level's onChunkLoaded for the chunk
 * position.
 */
package com.solsanor.network.packer.s2c;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * [面向网络层] 区块群系刷新广播包
 */
public class UpdataBiomePaket implements CustomPacketPayload {

    /**
     * The packet ID is solsanor:update_biome. The registration and the receiving side must use
     * this same ID.
     */
    public static final Type<UpdataBiomePaket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("solsanor", "update_biome"));

    /**
     * Bridges the static encode and decode into the codec used for this payload type.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdataBiomePaket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                UpdataBiomePaket.encode(buf, packet);
            },
            (buf) -> {
                return UpdataBiomePaket.decode(buf);
            }
    );

    private int chunkX;
    private int chunkZ;

    public UpdataBiomePaket(int x, int z) {
        this.chunkX = x;
        this.chunkZ = z;
    }

    /**
     * Leaves both coordinates at 0, which addresses chunk (0, 0).
     */
    public UpdataBiomePaket() {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(final FriendlyByteBuf buf, final UpdataBiomePaket packet) {
        buf.writeInt(packet.chunkX);
        buf.writeInt(packet.chunkZ);
    }

    public static UpdataBiomePaket decode(final FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first readInt becomes chunkX and the
        // second becomes chunkZ, matching the write order in encode.
        return new UpdataBiomePaket(buf.readInt(), buf.readInt());
    }

    public static void handle(final UpdataBiomePaket packet, final IPayloadContext context) {
        // 在主线程上执行
        context.enqueueWork(() -> {
            // 客户端可能已不在世界中，level 为空时跳过
            var mc = Minecraft.getInstance();
            if (mc.level != null) {
                // The values are chunk coordinates, not block coordinates; for example, block x
                // 35, z -20 lies in chunk (2, -2).
                ChunkPos pos = new ChunkPos(packet.chunkX, packet.chunkZ);
                mc.level.onChunkLoaded(pos);
            }
        });
    }
}
