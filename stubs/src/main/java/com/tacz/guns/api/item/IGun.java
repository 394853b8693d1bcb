// Stand-in for TaCZ: a gun item; its state lives in the stack's data.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && stack.getItem() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack gun);

    void setGunId(ItemStack gun, ResourceLocation gunId);

    ResourceLocation getGunDisplayId(ItemStack gun);

    FireMode getFireMode(ItemStack gun);

    void setFireMode(ItemStack gun, FireMode fireMode);

    int getCurrentAmmoCount(ItemStack gun);

    void setCurrentAmmoCount(ItemStack gun, int count);

    boolean hasBulletInBarrel(ItemStack gun);

    void setBulletInBarrel(ItemStack gun, boolean bullet);

    int getDummyAmmoAmount(ItemStack gun);

    int getMaxDummyAmmoAmount(ItemStack gun);

    /** Whether the gun fires straight from the shooter's inventory instead of a magazine. */
    boolean useInventoryAmmo(ItemStack gun);

    /** Whether the shooter carries ammo for this gun (always, when ammo is not checked). */
    boolean hasInventoryAmmo(LivingEntity shooter, ItemStack gun, boolean needCheckAmmo);

    boolean isOverheatLocked(ItemStack gun);
}
