// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.FloatTag (an immutable float NBT value).
package net.minecraft.nbt;

import net.minecraft.util.Mth;

public final class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        // This always makes a new tag, while the game returns one shared ZERO tag for 0.0f, so
        // identity checks on zero differ.
        return new FloatTag(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public long getAsLong() {
        return (long) data;
    }

    @Override
    public int getAsInt() {
        return Mth.floor(data);
    }

    @Override
    public short getAsShort() {
        return (short) (Mth.floor(data));
    }

    @Override
    public byte getAsByte() {
        return (byte) (Mth.floor(data));
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public float getAsFloat() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof FloatTag other && Float.compare(data, other.data) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
