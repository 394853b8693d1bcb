// Stand-in for Minecraft 1.21.1: the client's particles: rain splashes are made and ticked; every request is counted.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

public class ParticleEngine {
    public final List<Particle> particles = new ArrayList<>();
    public final Map<ParticleOptions, Integer> requested = new HashMap<>();

    public Particle createParticle(ClientLevel level, ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        requested.merge(options, 1, Integer::sum);
        // Only rain gets a particle here; Minecraft makes one for any type with a registered
        // provider.
        if (options != ParticleTypes.RAIN)
            return null;
        Particle particle = new WaterDropParticle(level, x, y, z);
        particles.add(particle);
        return particle;
    }

    public void tick() {
        particles.forEach(Particle::tick);
        particles.removeIf(p -> !p.isAlive());
    }
}
