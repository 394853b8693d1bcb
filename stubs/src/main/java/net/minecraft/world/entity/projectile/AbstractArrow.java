// Stand-in for Minecraft 1.21.1: an arrow-like projectile; it deals damage by its speed and sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    protected boolean inGround;
    private int life;
    private final ItemStack pickupItem;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level, LivingEntity owner, ItemStack pickupItem) {
        super(type, level);
        this.pickupItem = pickupItem;
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
        if (owner instanceof net.minecraft.world.entity.player.Player)
            pickup = Pickup.ALLOWED;
    }

    public void setBaseDamage(double damage) {
        this.baseDamage = damage;
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public ItemStack getPickupItem() {
        return pickupItem.copy();
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            if (++life >= 1200)
                discard();
            return;
        }
        flyAndHit();
        // Drag stays 0.99 in water, where the game's arrows slow far more.
        if (!inGround && !isRemoved())
            setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -getGravity(), 0));
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        // Crit arrows get no random bonus damage here, unlike the game.
        int damage = Mth.ceil(Mth.clamp(getDeltaMovement().length() * baseDamage, 0.0, Integer.MAX_VALUE));
        if (target.hurt(damageSources().arrow(this, getOwner()), damage) && target instanceof LivingEntity living)
            doPostHurtEffects(living);
        // A hit the target refuses still removes the arrow here; in the game it bounces off.
        discard();
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        inGround = true;
        setDeltaMovement(Vec3.ZERO);
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
