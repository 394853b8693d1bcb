package com.solsanor.level.register.entity.item.entity;

import com.solsanor.level.register.RegisterEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A mob's fishing hook: cast like a bobber, it hooks the first entity it hits (and stays on it)
 * or lies where it lands. Retrieving it pulls the hooked entity toward the mob. It is gone when
 * its mob dies, drops its rod or is more than 32 blocks away.
 */
public class FishingHook extends Projectile {
    private Entity hookedIn;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public FishingHook(Mob owner, ServerLevel level) {
        this(RegisterEntity.FISHING_HOOK.get(), level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY(), owner.getZ());
    }

    public Entity getHookedIn() {
        return hookedIn;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(getOwner() instanceof Mob owner) || !owner.isAlive() || !owner.isHolding(Items.FISHING_ROD) || distanceToSqr(owner) > 1024.0) {
            discard();
            return;
        }
        if (hookedIn != null) {
            if (hookedIn.isAlive()) setPos(hookedIn.getX(), hookedIn.getY(0.8), hookedIn.getZ());
            else hookedIn = null;
            return;
        }
        if (onGround()) return;
        flyAndHit();
        setDeltaMovement(getDeltaMovement().scale(0.92).add(0, -0.03, 0));
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        hookedIn = hit.getEntity();
        hookedIn.hurt(damageSources().thrown(this, getOwner()), 0.0F);
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        setOnGround(true);
        setDeltaMovement(Vec3.ZERO);
    }

    /** Reels the hook in: a hooked entity is pulled toward the mob; with damageRod the rod wears as in vanilla. */
    public void retrieve(boolean damageRod) {
        Entity owner = getOwner();
        if (owner != null && hookedIn != null) {
            Vec3 pull = new Vec3(owner.getX() - getX(), owner.getY() - getY(), owner.getZ() - getZ()).scale(0.1);
            hookedIn.setDeltaMovement(hookedIn.getDeltaMovement().add(pull));
        }
        if (damageRod && owner instanceof Mob mob) {
            var rod = mob.getMainHandItem().is(Items.FISHING_ROD) ? mob.getMainHandItem() : mob.getOffhandItem();
            rod.setDamageValue(rod.getDamageValue() + (hookedIn != null ? 5 : onGround() ? 2 : 1));
        }
        discard();
    }
}
