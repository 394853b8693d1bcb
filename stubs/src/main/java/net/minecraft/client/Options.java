// Stand-in for Minecraft 1.21.1: the client options the mod reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;

    public int getEffectiveRenderDistance() {
        return 12;
    }
}
