// Stand-in for Minecraft 1.21.1: an entity shot or thrown by an owner; it flies by its motion and hits
// the first entity or block on its way.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize().add(random.triangle(0, 0.0172275 * inaccuracy),
                random.triangle(0, 0.0172275 * inaccuracy), random.triangle(0, 0.0172275 * inaccuracy)).scale(velocity);
        setDeltaMovement(dir);
        setYRot((float) (Mth.atan2(dir.x, dir.z) * 180 / Math.PI));
        setXRot((float) (Mth.atan2(dir.y, dir.horizontalDistance()) * 180 / Math.PI));
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float rad = (float) Math.PI / 180F;
        shoot(-Mth.sin(yRot * rad) * Mth.cos(xRot * rad), -Mth.sin((xRot + roll) * rad), Mth.cos(yRot * rad) * Mth.cos(xRot * rad), velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0 : m.y, m.z));
    }

    /** The owner is passed over while the projectile is still near it. */
    protected boolean canHitEntity(Entity target) {
        return target.isAlive() && !target.isSpectator() && (target != owner || tickCount > 5) && !(target instanceof Projectile);
    }

    /** One flight step: hit what lies on the way, else move by the motion. */
    protected void flyAndHit() {
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            setPos(hit.getLocation());
            onHit(hit);
        } else
            setPos(position().add(getDeltaMovement()));
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e)
            onHitEntity(e);
        else if (hit instanceof BlockHitResult b)
            onHitBlock(b);
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    protected void onHitBlock(BlockHitResult hit) {
    }
}
