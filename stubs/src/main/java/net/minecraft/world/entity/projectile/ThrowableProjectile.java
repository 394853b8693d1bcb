// Stand-in for Minecraft 1.21.1: a thrown projectile (snowball, potion, pearl) with light gravity and drag.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        setOwner(shooter);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        flyAndHit();
        // Drag stays 0.99 in water, where the game's thrown projectiles slow with 0.8.
        if (!isRemoved())
            setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -getGravity(), 0));
    }
}
