package com.solsanor.level.register.entity;

import com.solsanor.level.register.RegisterEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A summoned flying mount. The mob it was summoned for is seated on the next tick; the mount then
 * flies its rider toward the rider's target: at cruise height three blocks above the target, and
 * straight down once over it (within half a block) and not below its height. Without a rider it
 * vanishes.
 */
public class FlyingEntity extends Entity {
    private static final double SPEED = 0.3;
    private Mob pendingRider;
    private boolean dismount;

    public FlyingEntity(EntityType<? extends FlyingEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public FlyingEntity(Level level) {
        this(RegisterEntity.FLYING_ENTITY.get(), level);
    }

    /** Whether the mount, with the mob seated on it, fits where it stands. */
    public boolean doesntCollideWithRidden(Mob mob) {
        double top = getY() + getBbHeight();
        return !collidesWithBlocks(getBoundingBox().minmax(mob.getDimensions().makeBoundingBox(getX(), top, getZ())));
    }

    public void scheduledRide(Mob mob) {
        this.pendingRider = mob;
    }

    public void scheduledDismount() {
        this.dismount = true;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        if (pendingRider != null) {
            if (pendingRider.isAlive()) pendingRider.startRiding(this, true);
            pendingRider = null;
        }
        Entity rider = getFirstPassenger();
        if (dismount || rider == null || !rider.isAlive()) {
            ejectPassengers();
            discard();
            return;
        }
        LivingEntity target = rider instanceof Mob mob ? mob.getTarget() : null;
        Vec3 motion = Vec3.ZERO;
        if (target != null && target.isAlive()) {
            Vec3 to = target.position().subtract(position());
            motion = to.horizontalDistance() > 0.5 || to.y > 0
                    ? new Vec3(to.x, to.y + 3.0, to.z).normalize().scale(SPEED)
                    : new Vec3(0, -SPEED / 2, 0);
            setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
            rider.setYRot(getYRot());
        }
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);
    }
}
