// Stand-in for Minecraft 1.21.1: a particle and its options (the stand-in draws no particles).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
