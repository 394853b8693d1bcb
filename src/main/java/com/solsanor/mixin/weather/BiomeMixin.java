/*
 * Overrides biome precipitation and temperature checks while the "enable_temp" mode is on and a
 * synced season is stored, so every biome precipitates and snow or rain follows the season alone.
 * Each hook runs at the head of its vanilla method. When the shared guard holds, it sets a return
 * value and the vanilla body is skipped. When the guard fails, the call goes on untouched. All
 * results follow whatever season and temperature were last stored in AllSyncValue.Instance.
 */
package com.solsanor.mixin.weather;

import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.weather.SeasonType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Biome.class)
public class BiomeMixin {
    @Unique
    private boolean solsanor$isSyncValueValid() {
        // Both parts must hold: a null season means nothing has been stored yet, and every
        // override then stays off.
        return ConfigData.isModeEnable("enable_temp") &&
                AllSyncValue.Instance.currentSeason != null;
    }

    @Inject(method = "hasPrecipitation", at = @At("HEAD"), cancellable = true)
    private void forceHasPrecipitation(CallbackInfoReturnable<Boolean> cir) {
        if (solsanor$isSyncValueValid()) {
            // Every biome reports precipitation, including ones whose own settings have none.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getPrecipitationAt", at = @At("HEAD"), cancellable = true)
    private void forcePrecipitationType(BlockPos pos, CallbackInfoReturnable<Biome.Precipitation> cir) {
        if (solsanor$isSyncValueValid()) {
            // Position and biome temperature are ignored: winter gives SNOW, and any other season
            // gives RAIN.
            if (AllSyncValue.Instance.currentSeason == SeasonType.WINTER) {
                cir.setReturnValue(Biome.Precipitation.SNOW);
            } else {
                cir.setReturnValue(Biome.Precipitation.RAIN);
            }
        }
    }

    @Inject(method = "warmEnoughToRain", at = @At("HEAD"), cancellable = true)
    private void forceWarmEnoughToRain(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (solsanor$isSyncValueValid()) {
            // Returns true outside winter and false in winter. MixinLevelRenderer reads this per
            // camera position to decide whether to tint rain.
            cir.setReturnValue(AllSyncValue.Instance.currentSeason != SeasonType.WINTER);
        }
    }

    @Inject(method = "getHeightAdjustedTemperature", at = @At("HEAD"), cancellable = true)
    private void forceGlobalFreezing(BlockPos pos, CallbackInfoReturnable<Float> cir) {
        if (solsanor$isSyncValueValid()) {
            if (AllSyncValue.Instance.currentSeason == SeasonType.WINTER) {
                // In winter the synced temperature is returned as is, for every height and biome.
                // Any other season gets a fixed 0.5.
                cir.setReturnValue(AllSyncValue.Instance.temperature);
            } else {
                cir.setReturnValue(0.5f);
            }
        }
    }

    @Inject(method = "shouldSnow", at = @At("HEAD"), cancellable = true)
    private void forceShouldSnow(LevelReader level, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (solsanor$isSyncValueValid()) {
            if (AllSyncValue.Instance.currentSeason == SeasonType.WINTER) {
                // Out-of-range heights, block light of 10 or more, a spot that is neither air nor
                // snow, or one where snow cannot stand leave the result unset, so vanilla decides
                // there rather than this returning false.
                if (pos.getY() >= level.getMinBuildHeight() && pos.getY() < level.getMaxBuildHeight()) {
                    BlockState state = level.getBlockState(pos);
                    if (level.getBrightness(LightLayer.BLOCK, pos) < 10 && (state.isAir() || state.is(Blocks.SNOW))
                            && Blocks.SNOW.defaultBlockState().canSurvive(level, pos)) {
                        cir.setReturnValue(true);
                    }
                }
            } else {
                // 非冬季永远不下雪
                cir.setReturnValue(false);
            }
        }
    }
}
