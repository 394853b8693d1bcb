// Stand-in for Minecraft 1.21.1: a growable byte buffer with separate write and read positions.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private ByteBuffer data = ByteBuffer.allocate(64);
    private int readerIndex;

    private ByteBuffer put(int bytes) {
        if (data.remaining() < bytes)
            data = ByteBuffer.allocate(Math.max(data.capacity() * 2, data.position() + bytes)).put(data.flip());
        return data;
    }

    private int take(int bytes) {
        if (readerIndex + bytes > data.position())
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + bytes + ") exceeds writerIndex(" + data.position() + ")");
        readerIndex += bytes;
        return readerIndex - bytes;
    }

    public FriendlyByteBuf writeInt(int value) {
        put(4).putInt(value);
        return this;
    }

    public int readInt() {
        return data.getInt(take(4));
    }

    public FriendlyByteBuf writeLong(long value) {
        put(8).putLong(value);
        return this;
    }

    public long readLong() {
        return data.getLong(take(8));
    }

    public FriendlyByteBuf writeFloat(float value) {
        put(4).putFloat(value);
        return this;
    }

    public float readFloat() {
        return data.getFloat(take(4));
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        put(1).put((byte) (value ? 1 : 0));
        return this;
    }

    public boolean readBoolean() {
        return data.get(take(1)) != 0;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            put(1).put((byte) (value & 127 | 128));
            value >>>= 7;
        }
        put(1).put((byte) value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35)
                throw new RuntimeException("VarInt too big");
            byte b = data.get(take(1));
            value |= (b & 127) << shift;
            if ((b & 128) == 0)
                return value;
        }
    }

    public FriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        put(bytes.length).put(bytes);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        return new String(data.array(), take(length), length, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }
}
