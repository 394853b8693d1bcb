// Stand-in for Minecraft 1.21.1: an explosion shown to a player (its knock-back moves the player's camera).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;

/**
 * A record with a Vec3 knockback; the game's class stores three knockback floats.
 */
public record ClientboundExplodePacket(double x, double y, double z, float power, List<BlockPos> toBlow, Vec3 knockback,
                                       Explosion.BlockInteraction blockInteraction, ParticleOptions smallExplosionParticles,
                                       ParticleOptions largeExplosionParticles, Holder<SoundEvent> explosionSound) implements Packet<Object> {
}
