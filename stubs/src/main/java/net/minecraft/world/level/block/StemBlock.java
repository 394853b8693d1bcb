// Stand-in for Minecraft 1.21.1: a growing plant (the stand-in's world has none; the kind exists for checks).
package net.minecraft.world.level.block;

public class StemBlock extends Block {
    public StemBlock(Properties properties) {
        super(properties);
    }
}
