// Stand-in for Minecraft 1.21.1: turns a wanted position (or a strafe) into the mob's yaw, speed and input;
// jumps when the position is a step higher close by.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected float strafeForwards;
    protected float strafeRight;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public boolean hasWanted() {
        return operation == Operation.MOVE_TO;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        if (operation != Operation.JUMPING)
            operation = Operation.MOVE_TO;
    }

    public void strafe(float forward, float right) {
        operation = Operation.STRAFE;
        strafeForwards = forward;
        strafeRight = right;
        speedModifier = 0.25;
    }

    public void tick() {
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (operation == Operation.STRAFE) {
            // Minecraft turns a sidestep onto unwalkable ground into plain forward movement; this
            // stub does not.
            mob.setSpeed(speed);
            mob.zza = strafeForwards;
            mob.xxa = strafeRight;
            operation = Operation.WAIT;
        } else if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                mob.zza = 0;
                return;
            }
            mob.setYRot(rotlerp(mob.getYRot(), (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F, 90.0F));
            mob.yBodyRot = mob.getYRot();
            mob.setSpeed(speed);
            // Minecraft compares against the mob's step height, not 0.6, and also jumps when its
            // own block's collision shape rises above its feet; the stub does neither.
            if (dy > 0.6 && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth() * mob.getBbWidth())) {
                mob.getJumpControl().jump();
                operation = Operation.JUMPING;
            }
        } else if (operation == Operation.JUMPING) {
            mob.setSpeed(speed);
            if (mob.onGround())
                operation = Operation.WAIT;
        } else {
            mob.zza = 0;
            mob.xxa = 0;
        }
    }

    protected float rotlerp(float from, float to, float maxStep) {
        float diff = Mth.clamp(Mth.wrapDegrees(to - from), -maxStep, maxStep);
        return from + diff;
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
