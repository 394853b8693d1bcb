// Stand-in for Minecraft 1.21.1: a particle: position, motion, colour, age (nothing is drawn).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double x, y, z, xd, yd, zd;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F, gravity;
    protected int lifetime, age;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    public boolean isAlive() {
        return age < lifetime;
    }

    /**
     * Moves without collision or the 0.98 friction Minecraft applies each tick.
     */
    public void tick() {
        age++;
        yd -= 0.04 * gravity;
        x += xd;
        y += yd;
        z += zd;
    }
}
