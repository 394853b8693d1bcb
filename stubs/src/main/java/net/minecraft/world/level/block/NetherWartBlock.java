// Stand-in for Minecraft 1.21.1: a growing plant (the stand-in's world has none; the kind exists for checks).
package net.minecraft.world.level.block;

public class NetherWartBlock extends Block {
    public NetherWartBlock(Properties properties) {
        super(properties);
    }
}
