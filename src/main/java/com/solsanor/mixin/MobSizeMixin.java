/*
 * Gives every Mob a custom size factor. The factor is multiplied into getScale, so the size
 * follows whatever scale the vanilla code already gives. It is kept in NBT under
 * "solsanor:custom_scale", and only when it differs from 1. Loading goes through the setter so the
 * bounding box is recomputed.
 */
package com.solsanor.mixin;

import com.solsanor.utils.IMobSizeMutable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MobSizeMixin extends LivingEntity implements IMobSizeMutable {
    /**
     * Defaults to 1, leaving a mob's size unchanged until a factor is set.
     */
    @Unique
    private float solsanor$customScale = 1.0F;

    protected MobSizeMixin(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void solsanor$setCustomScale(float scale) {
        solsanor$customScale = scale;
        // Recomputes the bounding box at once; without it the hitbox would keep the old size until
        // something else refreshed it.
        refreshDimensions();
    }

    @Override
    public float solsanor$getCustomScale() {
        return solsanor$customScale;
    }

    @Override
    public float getScale() {
        // Multiplies rather than replaces: a vanilla scale of 2 and a factor of 1.5 give 3.
        return super.getScale() * solsanor$customScale;
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void solsanor$saveScale(CompoundTag tag, CallbackInfo ci) {
        // Skipping the default keeps unscaled mobs' saved data unchanged.
        if (solsanor$customScale != 1.0F) tag.putFloat("solsanor:custom_scale", solsanor$customScale);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void solsanor$loadScale(CompoundTag tag, CallbackInfo ci) {
        // An absent key leaves the factor at 1.
        if (tag.contains("solsanor:custom_scale")) solsanor$setCustomScale(tag.getFloat("solsanor:custom_scale"));
    }
}
