// Stand-in for Minecraft 1.21.1: the cauldrons (the stand-in places none; only the type is checked).
package net.minecraft.world.level.block;

public abstract class AbstractCauldronBlock extends Block {
    public AbstractCauldronBlock(Properties properties) {
        super(properties);
    }
}
