// Stand-in for Minecraft 1.21.1: an entity that carries passengers and breaks into its item.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected abstract Item getDropItem();

    private float damage;

    /** A hit adds ten times its amount to the vehicle's damage; past 40 it breaks (destroy). */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved())
            return true;
        damage += amount * 10.0F;
        if (damage > 40.0F)
            destroy(source);
        return true;
    }

    /** Removed, dropping its item. */
    protected void destroy(net.minecraft.world.damagesource.DamageSource source) {
        kill();
        spawnAtLocation(new net.minecraft.world.item.ItemStack(getDropItem()));
    }
}
