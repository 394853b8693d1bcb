// Stand-in for TaCZ: a gun operator's state (draw and melee times are wall-clock milliseconds; the rest game ticks).
package com.tacz.guns.entity.shooter;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public class ShooterDataHolder {
    public Supplier<ItemStack> currentGunItem;
    public long drawTimestamp = -1;
    public long meleeTimestamp = -1;
    public long shootTick = Long.MIN_VALUE / 2;
    public long reloadTick;
    public long boltTick;
    public boolean isAiming;
    public boolean isBolting;
}
