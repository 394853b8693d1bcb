// Stand-in for Minecraft 1.21.1: a rain splash.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class WaterDropParticle extends TextureSheetParticle {
    /**
     * Unlike the game's constructor, this one never calls setSize.
     */
    protected WaterDropParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.xd = (random.nextDouble() - 0.5) * 0.06;
        this.yd = random.nextFloat() * 0.2F + 0.1F;
        this.zd = (random.nextDouble() - 0.5) * 0.06;
        this.gravity = 0.06F;
        this.lifetime = (int) (8.0 / (random.nextDouble() * 0.8 + 0.2));
    }
}
