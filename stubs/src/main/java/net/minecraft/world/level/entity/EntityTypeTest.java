// Stand-in for Minecraft 1.21.1: a test that casts entities to a type (EntityType is one).
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);
}
