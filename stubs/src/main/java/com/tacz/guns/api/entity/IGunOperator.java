// Stand-in for TaCZ: what a living entity can do with the gun it holds (TaCZ mixes this into every living entity).
package com.tacz.guns.api.entity;

import java.util.function.Supplier;

import com.tacz.guns.entity.shooter.LivingEntityShooter;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return entity.getData(LivingEntityShooter.TYPE);
    }

    ShooterDataHolder getDataHolder();

    void draw(Supplier<ItemStack> gunItemSupplier);

    void aim(boolean isAim);

    boolean getSynIsAiming();

    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);

    void reload();

    ReloadState getSynReloadState();

    void bolt();

    boolean getSynIsBolting();

    void melee();

    /** Whether shooting and reloading take ammo (not for creative players). */
    boolean needCheckAmmo();
}
