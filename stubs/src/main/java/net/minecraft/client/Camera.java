// Stand-in for Minecraft 1.21.1 (with NeoForge's roll): the view: it follows an entity's eyes and keeps its angles.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float roll;

    /**
     * Ignores level, detached, thirdPersonReverse and partialTick; Minecraft interpolates by
     * partialTick and pulls a detached view back.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.entity = entity;
        if (entity != null) {
            this.position = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
            setAnglesInternal(entity.getYRot(), entity.getXRot());
        }
        this.roll = 0;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getRoll() {
        return roll;
    }

    public void setAnglesInternal(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }
}
