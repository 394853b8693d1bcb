// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.DoubleTag (an immutable double NBT value).
package net.minecraft.nbt;

import net.minecraft.util.Mth;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        // This always makes a new tag, while the game returns one shared ZERO tag for 0.0.
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public long getAsLong() {
        // This truncates where the game floors, so -1.5 gives -1 here but -2 in the game.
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
        return (float) data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof DoubleTag other && Double.compare(data, other.data) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
