// Stand-in for Minecraft 1.21.1: net.minecraft.util.RandomSource (the game's random interface).
package net.minecraft.util;

public interface RandomSource {
    /** A new source with a random seed. */
    static RandomSource create() {
        return new JavaRandomSource(new java.util.Random());
    }

    static RandomSource create(long seed) {
        return new JavaRandomSource(new java.util.Random(seed));
    }

    /** A source safe to share between threads (the game's ThreadSafeLegacyRandomSource). */
    static RandomSource createThreadSafe() {
        return new JavaRandomSource(new java.util.Random());
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    /** A number in [min, max). */
    default int nextInt(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return min + nextInt(max - min);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    default double triangle(double mode, double deviation) {
        return mode + deviation * (nextDouble() - nextDouble());
    }

    double nextGaussian();
}
