// Stand-in for Minecraft 1.21.1: a growing plant (the stand-in's world has none; the kind exists for checks).
package net.minecraft.world.level.block;

public class CropBlock extends Block {
    public CropBlock(Properties properties) {
        super(properties);
    }
}
