// Stand-in for Minecraft 1.21.1: net.minecraft.util.random.Weight (a non-negative entry weight).
package net.minecraft.util.random;

public final class Weight {
    private static final Weight ONE = new Weight(1);

    private final int value;

    private Weight(int value) {
        this.value = value;
    }

    public static Weight of(int weight) {
        if (weight == 1) return ONE;
        if (weight < 0) {
            throw new IllegalArgumentException("Weight should be >= 0");
        }
        return new Weight(weight);
    }

    public int asInt() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Weight w && w.value == value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
