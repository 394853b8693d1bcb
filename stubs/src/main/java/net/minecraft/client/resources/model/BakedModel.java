// Stand-in for Minecraft 1.21.1: a block's baked model (the stand-in draws every block as a unit cube).
package net.minecraft.client.resources.model;

public interface BakedModel {
}
