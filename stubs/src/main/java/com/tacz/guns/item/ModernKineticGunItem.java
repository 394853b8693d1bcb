// Stand-in for TaCZ: the kinetic gun item; which gun it is, its fire mode and its rounds live in the stack's data.
package com.tacz.guns.item;

import java.util.function.Consumer;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.entity.shooter.LivingEntityShooter;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class ModernKineticGunItem extends Item implements IGun {
    private static final ResourceLocation EMPTY = ResourceLocation.fromNamespaceAndPath("tacz", "empty");

    public ModernKineticGunItem() {
        super(new Item.Properties().stacksTo(1));
    }

    private static CompoundTag tag(ItemStack gun) {
        return gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void edit(ItemStack gun, Consumer<CompoundTag> edit) {
        CustomData.update(DataComponents.CUSTOM_DATA, gun, edit);
    }

    @Override
    public ResourceLocation getGunId(ItemStack gun) {
        CompoundTag tag = tag(gun);
        return tag.contains("GunId") ? ResourceLocation.parse(tag.getString("GunId")) : EMPTY;
    }

    @Override
    public void setGunId(ItemStack gun, ResourceLocation gunId) {
        edit(gun, tag -> tag.putString("GunId", gunId.toString()));
    }

    @Override
    public ResourceLocation getGunDisplayId(ItemStack gun) {
        return getGunId(gun);
    }

    @Override
    public FireMode getFireMode(ItemStack gun) {
        CompoundTag tag = tag(gun);
        return tag.contains("GunFireMode") ? FireMode.valueOf(tag.getString("GunFireMode")) : FireMode.UNKNOWN;
    }

    @Override
    public void setFireMode(ItemStack gun, FireMode fireMode) {
        edit(gun, tag -> tag.putString("GunFireMode", fireMode.name()));
    }

    @Override
    public int getCurrentAmmoCount(ItemStack gun) {
        return tag(gun).getInt("GunCurrentAmmoCount");
    }

    @Override
    public void setCurrentAmmoCount(ItemStack gun, int count) {
        edit(gun, tag -> tag.putInt("GunCurrentAmmoCount", Math.max(count, 0)));
    }

    @Override
    public boolean hasBulletInBarrel(ItemStack gun) {
        return tag(gun).getBoolean("HasBulletInBarrel");
    }

    @Override
    public void setBulletInBarrel(ItemStack gun, boolean bullet) {
        edit(gun, tag -> tag.putBoolean("HasBulletInBarrel", bullet));
    }

    @Override
    public int getDummyAmmoAmount(ItemStack gun) {
        return tag(gun).getInt("DummyAmmo");
    }

    @Override
    public int getMaxDummyAmmoAmount(ItemStack gun) {
        return tag(gun).getInt("MaxDummyAmmo");
    }

    @Override
    public boolean useInventoryAmmo(ItemStack gun) {
        // every gun of the stand-in's pack feeds from its magazine
        return false;
    }

    @Override
    public boolean hasInventoryAmmo(LivingEntity shooter, ItemStack gun, boolean needCheckAmmo) {
        if (!needCheckAmmo)
            return true;
        // Counts only loose ammo items with the gun's ammo id; TaCZ also counts ammo boxes and
        // dummy ammo.
        return TimelessAPI.getCommonGunIndex(getGunId(gun))
                .map(index -> LivingEntityShooter.takeAmmo(shooter, index.getGunData().getAmmoId(), 1, true) > 0).orElse(false);
    }

    @Override
    public boolean isOverheatLocked(ItemStack gun) {
        // no gun of the stand-in's pack has heat data
        return false;
    }
}
