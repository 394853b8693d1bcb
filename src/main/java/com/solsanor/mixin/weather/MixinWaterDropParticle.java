/*
 * Recolours each water drop particle once, as it is constructed, from the synced mode: green for
 * acid rain and dark red for blood mode. Drops made before a mode change keep their old colour.
 */
package com.solsanor.mixin.weather;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.particle.WaterDropParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WaterDropParticle.class)
public abstract class MixinWaterDropParticle extends TextureSheetParticle {

    /**
     * Matches TextureSheetParticle's constructor so that this abstract mixin class compiles as its
     * subclass.
     */
    protected MixinWaterDropParticle(ClientLevel pLevel, double pX, double pY, double pZ) {
        super(pLevel, pX, pY, pZ);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(ClientLevel pLevel, double pX, double pY, double pZ, CallbackInfo ci) {
        if (AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN) {
            // The same RGB values MixinLevelRenderer uses for its non-shader rain tint.
            setColor(0.2f, 0.8f, 0.2f);
        }
        else if (AllSyncValue.Instance.mode == ModeEventType.BLOOD) {
            setColor(0.5f, 0.05f, 0.05f);
        }
    }
}
