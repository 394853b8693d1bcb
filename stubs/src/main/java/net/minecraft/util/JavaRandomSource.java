// Stand-in for Minecraft 1.21.1: the game's LegacyRandomSource / ThreadSafeLegacyRandomSource, over java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * java.util.Random runs the same 48-bit linear congruential generator as the game's legacy
 * sources (same seed scrambling, same nextInt/nextFloat/nextDouble/nextGaussian), and its seed
 * is an AtomicLong, so one instance serves both the plain and the thread-safe source.
 */
final class JavaRandomSource implements RandomSource {
    private final Random random;

    JavaRandomSource(Random random) {
        this.random = random;
    }

    @Override
    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return random.nextInt();
    }

    @Override
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return random.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return random.nextFloat();
    }

    @Override
    public double nextDouble() {
        return random.nextDouble();
    }

    @Override
    public double nextGaussian() {
        return random.nextGaussian();
    }
}
