/*
 * Reshapes client fog for three cases: a blood-moon night, a cold winter rain (blizzard) and a hot
 * dry summer (dust storm). The setupFog TAIL hook picks the case, writes fog start and end to
 * RenderSystem and records the case in static flags. The HEAD hook on the far-plane argument reads
 * those flags, so it acts on the case chosen by the previous setupFog call. setupColor runs the
 * same tests again without the flags. The blood moon wins over the temperature cases and is not
 * gated by "enable_temp".
 */
package com.solsanor.mixin.weather;

import com.solsanor.client.compat.EnvironmentLateVeil;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FogRenderer.class, priority = 999)
public class FogRendererMixin {
    /**
     * Temperatures are in the units of AllSyncValue.Instance.temperature. A blizzard needs a
     * temperature at or below this, and a dust storm needs one at or above DUST_TEMP_THRESHOLD.
     */
    private static final float BLIZZARD_TEMP_THRESHOLD = -10.0f;
    private static final float DUST_TEMP_THRESHOLD = 25.0f;

    // 状态标记，每次 setupFog 时更新
    private static boolean blizzardFogActive = false;
    /**
     * Written at setupFog TAIL and read by injectFarPlaneScale at the next setupFog HEAD.
     */
    private static boolean dustStormFogActive = false;
    private static boolean bloodMoonFogActive = false;

    @Inject(method = "setupFog", at = @At("TAIL"), require = 0)
    private static void injectSeasonalFog(Camera camera, FogRenderer.FogMode fogMode, float farPlaneDistance, boolean nearFog, float partialTick, CallbackInfo ci) {
        Entity cameraEntity = camera.getEntity();
        // With no camera entity, all flags clear, so the next far plane passes through unscaled.
        if (cameraEntity == null) {
            resetFogFlags();
            return;
        }
        Level level = cameraEntity.level();

        // 血月雾：作为最高优先级视觉覆盖

        if (AllSyncValue.Instance.mode == ModeEventType.BLOOD && level.isDay() == false) {
                // When the flag was already set on the last call, the far plane passed in was
                // scaled once at HEAD and is scaled again here. Example: moon phase 4 gives
                // progress 1, so a 192 far plane becomes 115.2, then a fog end of 69.12 and a fog
                // start of 24.19.
                applyBloodMoonFog(level, farPlaneDistance);
                bloodMoonFogActive = true;
                blizzardFogActive = false;
                dustStormFogActive = false;
                return;
        }

        // Cleared before the config check, so the blood-moon scale stops even when temperature
        // mode is off.
        bloodMoonFogActive = false;

        if (!ConfigData.isModeEnable("enable_temp")) {
            resetFogFlags();
            return;
        }

        SeasonType season = AllSyncValue.Instance.currentSeason;
        float currentTemp = AllSyncValue.Instance.temperature;
        // Rain is level-wide here, not tied to the camera's biome or position.
        boolean isRaining = level.isRaining();

        // 逻辑判定：冬季 + 低温 + 下雨 = 暴雪大雾
        if (season == SeasonType.WINTER && currentTemp <= BLIZZARD_TEMP_THRESHOLD && isRaining) {
            applyBlizzardFog(currentTemp);
            blizzardFogActive = true;
            dustStormFogActive = false;
        }
        // 逻辑判定：夏季 + 高温 + 无雨 = 沙尘大雾
        else if (season == SeasonType.SUMMER && currentTemp >= DUST_TEMP_THRESHOLD && !isRaining) {
            applyDustStormFog(currentTemp);
            blizzardFogActive = false;
            dustStormFogActive = true;
        }
        else {
            // 正常天气重置
            blizzardFogActive = false;
            dustStormFogActive = false;
        }
    }

    private static void applyBloodMoonFog(Level level, float originalFarPlane) {
        float progress = getBloodMoonProgressByMoonPhase(level);
        // 血月远裁剪进一步缩短，视野更压抑
        float scaleFactor = 1.0F - progress * 0.40F;
        // Progress from 0 to 1 cuts the fog end by up to 40%, and the start is always 35% of the
        // end. Example: progress 0.5 with a far plane of 160 gives a factor of 0.8, an end of 128
        // and a start of 44.8.
        float fogEnd = originalFarPlane * scaleFactor;
        float fogStart = fogEnd * 0.35F;
        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
    }

    private static void applyBlizzardFog(float temp) {
        // 温度越低，能见度越低
        float delta = BLIZZARD_TEMP_THRESHOLD - temp; // 正数
        // These distances are absolute and ignore the far plane. Example: at -30 the delta is 20,
        // so the end is 20 and the start is 2. Both reach their floors (8 and 0) at -50.
        float fogEnd = Math.max(32.0f - delta * 0.6f, 8.0f);
        float fogStart = Math.max(4.0f - delta * 0.1f, 0.0f);
            
        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
    }

    private static void applyDustStormFog(float temp) {
        // 温度越高，沙尘遮蔽感越强
        float delta = temp - DUST_TEMP_THRESHOLD; // 正数
        // Example: at 45 the delta is 20, so the end is 38 and the start is 6.4. The end floors at
        // 16 from 89 up, and the start floors at 2 from 100 up.
        float fogEnd = Math.max(48.0f - delta * 0.5f, 16.0f);
        float fogStart = Math.max(8.0f - delta * 0.08f, 2.0f);

        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
    }

    @Inject(method = "setupColor", at = @At("TAIL"), require = 0)
    private static void injectSeasonalFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistanceChunks, float bossColorModifier, CallbackInfo ci) {
        if (AllSyncValue.Instance.mode == ModeEventType.BLOOD && !level.isDay()) {
            applyBloodMoonFogColor(level);
            return;
        }

        if (!ConfigData.isModeEnable("enable_temp")) {
            return;
        }

        SeasonType season = AllSyncValue.Instance.currentSeason;
        float currentTemp = AllSyncValue.Instance.temperature;
        boolean isRaining = level.isRaining();

        if (season == SeasonType.WINTER && currentTemp <= BLIZZARD_TEMP_THRESHOLD && isRaining) {
            applyBlizzardFogColor(level, currentTemp);
        } else if (season == SeasonType.SUMMER && currentTemp >= DUST_TEMP_THRESHOLD && !isRaining) {
            applyDustStormFogColor(level, currentTemp);
        }
    }

    private static void applyBloodMoonFogColor(ClientLevel level) {
        float progress = getBloodMoonProgressByMoonPhase(level);
        long gameTime = level.getGameTime();
        // The pulse swings by ±0.02 over about 785 ticks. At progress 1, red runs from 0.48 to
        // 0.52.
        float redPulse = (float) Math.sin(gameTime * 0.008D) * 0.020F;

        // 深红雾，警告性更强
        float r = 0.35F + progress * 0.15F + redPulse;
        float g = 0.02F;
        float b = 0.02F;
        float veilAlpha = 0.20F + progress * 0.12F;
        pushFogColor(r, g, b, veilAlpha);
    }

    private static void applyBlizzardFogColor(ClientLevel level, float temp) {
        // 温度越低，颜色越接近纯白
        float intensity = Math.min((BLIZZARD_TEMP_THRESHOLD - temp) / 40.0f, 1.0f);
        
        // 动态雪流效果：微调颜色
        long gameTime = level.getGameTime();
        float windPulse = (float) Math.sin(gameTime * 0.006D) * 0.030F;

        float r = 0.88F + intensity * 0.07F + windPulse;
        float g = 0.88F + intensity * 0.07F + windPulse;
        float b = 0.92F + intensity * 0.05F + windPulse; // 稍微偏蓝表示冷
        float veilAlpha = Math.min(0.18F + intensity * 0.42F, 0.60F);
        
        pushFogColor(r, g, b, veilAlpha);
    }

    private static void applyDustStormFogColor(ClientLevel level, float temp) {
        // 温度越高，颜色越接近土黄色
        float intensity = Math.min((temp - DUST_TEMP_THRESHOLD) / 25.0f, 1.0f);
        
        // 沙尘流动感：风动颜色扰动
        long gameTime = level.getGameTime();
        float windPulse = (float) Math.sin(gameTime * 0.007D) * 0.020F;

        float r = 0.75F + intensity * 0.15F + windPulse;
        float g = 0.60F + intensity * 0.10F + windPulse * 0.5F;
        float b = 0.40F + intensity * 0.05F;
        float veilAlpha = Math.min(0.16F + intensity * 0.34F, 0.50F);

        pushFogColor(r, g, b, veilAlpha);
    }

    private static void pushFogColor(float r, float g, float b, float veilAlpha) {
        // On the veil path, the colour and alpha go to EnvironmentLateVeil and the shader fog
        // colour is left alone. Otherwise the alpha is dropped and the fog colour is set fully
        // opaque.
        if (EnvironmentLateVeil.shouldSkipVanillaPath()) {
            EnvironmentLateVeil.requestFogHaze(r, g, b, veilAlpha, 6.0f);
            return;
        }
        RenderSystem.setShaderFogColor(r, g, b, 1.0f);
    }

    @ModifyVariable(method = "setupFog", at = @At("HEAD"), ordinal = 0, argsOnly = true, require = 0)
    private static float injectFarPlaneScale(float originalFarPlaneDistance) {
        if (bloodMoonFogActive) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                float progress = getBloodMoonProgressByMoonPhase(mc.level);
                float scaleFactor = 1.0F - progress * 0.40F;
                return originalFarPlaneDistance * scaleFactor;
            }
        }

        // 联动修改渲染视距（Far Plane Distance）
        if (!ConfigData.isModeEnable("enable_temp")) {
            return originalFarPlaneDistance;
        }

        // Replaces the far plane with the same absolute value applyBlizzardFog uses for fog end,
        // for example 20 at -30. It uses the current temperature but the flag from the previous
        // call.
        if (blizzardFogActive) {
            float delta = BLIZZARD_TEMP_THRESHOLD - AllSyncValue.Instance.temperature;
            return Math.max(32.0f - delta * 0.6f, 8.0f);
        }
        else if (dustStormFogActive) {
            float delta = AllSyncValue.Instance.temperature - DUST_TEMP_THRESHOLD;
            return Math.max(48.0f - delta * 0.5f, 16.0f);
        }

        return originalFarPlaneDistance;
    }

    private static float getBloodMoonProgressByMoonPhase(Level level) {
        int moonPhase = level.getMoonPhase();
        // 新月时最浓（1.0），满月最弱（0.0）
        int distanceToNewMoon = 4 - Math.abs(4 - moonPhase); // 0~4
        float phaseIntensity = distanceToNewMoon / 4.0f; // 0.0~1.0
        return Mth.clamp(phaseIntensity, 0.0F, 1.0F);
    }

    private static void resetFogFlags() {
        blizzardFogActive = false;
        dustStormFogActive = false;
        bloodMoonFogActive = false;
    }
}
