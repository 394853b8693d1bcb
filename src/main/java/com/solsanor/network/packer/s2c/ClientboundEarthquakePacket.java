/*
 * Carries an earthquake's intensity (float) and duration (int) from server to client. The codec
 * writes a 4-byte float followed by a 4-byte int and reads them back in that same order. On
 * receipt, handle defers to the main thread, where the nested handler passes both values to
 * ClientEarthquakeHelper.setupShake.
 */
package com.solsanor.network.packer.s2c;

import com.solsanor.event.helper.earhquake.ClientEarthquakeHelper;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * [面向网络层] 专属地震数据包
 * 实现 CustomPacketPayload 接口，承载地震的初始数值（强度与时长）。
 */
public class ClientboundEarthquakePacket implements CustomPacketPayload {
    /**
     * The packet ID is solsanor:earthquake. The registration and the receiving side must use this
     * same ID.
     */
    public static final Type<ClientboundEarthquakePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("solsanor", "earthquake"));

    /**
     * Wraps the static encode and decode methods into the codec used for this payload type, so
     * both directions share one field order.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientboundEarthquakePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> ClientboundEarthquakePacket.encode(buf, packet),
            (buf) -> ClientboundEarthquakePacket.decode(buf)
    );

    private final float intensity;
    private final int duration;

    public ClientboundEarthquakePacket(float intensity, int duration) {
        this.intensity = intensity;
        this.duration = duration;
    }

    /**
     * Gives intensity 0 and duration 0.
     */
    public ClientboundEarthquakePacket() {
        this(0f, 0);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Writes 8 bytes: intensity first, then duration. If decode read them in a different order,
     * the float bits would be read as an int and the int bits as a float.
     */
    public static void encode(final FriendlyByteBuf buf, final ClientboundEarthquakePacket packet) {
        buf.writeFloat(packet.intensity);
        buf.writeInt(packet.duration);
    }

    public static ClientboundEarthquakePacket decode(final FriendlyByteBuf buf) {
        float intensity = buf.readFloat();
        int duration = buf.readInt();
        return new ClientboundEarthquakePacket(intensity, duration);
    }

    /**
     * The shake setup is passed to enqueueWork instead of being called directly, so it runs on the
     * main thread rather than on the network callback's thread.
     */
    public static void handle(final ClientboundEarthquakePacket packet, final IPayloadContext context) {
        // 在主线程上执行
        context.enqueueWork(() -> ClientPayloadHandler.handle(packet));
    }

    // 客户端专用处理，将客户端类的引用隔离在内部类中
    private static class ClientPayloadHandler {
        private static void handle(final ClientboundEarthquakePacket packet) {
            ClientEarthquakeHelper.setupShake(packet.intensity, packet.duration);
        }
    }
}
