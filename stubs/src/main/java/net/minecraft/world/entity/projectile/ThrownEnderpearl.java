// Stand-in for Minecraft 1.21.1: a thrown ender pearl; where it lands its owner is teleported (a player takes 5 fall damage).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(Level level, LivingEntity owner) {
        super(EntityType.ENDER_PEARL, owner, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        hit.getEntity().hurt(damageSources().thrown(this, getOwner()), 0.0F);
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        Entity owner = getOwner();
        // The game may also spawn an endermite where a player lands; this stub never does.
        if (owner != null && owner.isAlive() && owner.level() == level()) {
            owner.stopRiding();
            owner.teleportTo(getX(), getY(), getZ());
            owner.fallDistance = 0;
            if (owner instanceof net.minecraft.world.entity.player.Player)
                owner.hurt(damageSources().fall(), 5.0F);
        }
        discard();
    }
}
