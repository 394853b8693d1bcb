/*
 * Tints rain during acid rain or blood mode, widens the precipitation radius in deep cold, and
 * runs EnvironmentLateVeil after each level render. The HEAD and RETURN hooks on renderSnowAndRain
 * share one static flag. HEAD either sets a shader colour or, with a shader pack in use, hands the
 * tint to EnvironmentLateVeil. RETURN restores white only where HEAD set a shader colour. The veil
 * is cleared at HEAD whenever no tint applies.
 */
package com.solsanor.mixin.weather;

import com.solsanor.client.compat.EnvironmentLateVeil;
import com.solsanor.client.compat.IrisCompat;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.EnvironmentManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, priority = 999)
public class MixinLevelRenderer {
    /**
     * Set at renderSnowAndRain HEAD when a tint is chosen, and checked at RETURN to undo a shader
     * colour.
     */
    @Unique
    private static boolean solsanor$weatherTintActive = false;

    @Inject(method = "renderSnowAndRain", at = @At("HEAD"), require = 0)
    private void onWeatherRenderHead(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ, CallbackInfo ci) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        // With no rain anywhere in the level, the tint and the veil are both dropped before any
        // biome lookup.
        if (!level.isRaining()) {
            solsanor$weatherTintActive = false;
            EnvironmentLateVeil.clear();
            return;
        }

        BlockPos cameraPos = BlockPos.containing(camX, camY, camZ);
        // Goes through BiomeMixin. While temperature mode is on and a season is stored, winter
        // makes this false, so snow gets no tint.
        boolean isRainingHere = level.getBiome(cameraPos).value().warmEnoughToRain(cameraPos);
        boolean shaderActive = IrisCompat.isShaderPackInUse();

        // Acid rain is checked first and wins over blood mode.
        if (EnvironmentManager.isAcidRainActive(level) && isRainingHere) {
            solsanor$weatherTintActive = true;
            if (shaderActive) {
                // With a shader pack, RenderSystem colour is untouched and the tint goes to the
                // veil with alpha 0.10.
                EnvironmentLateVeil.requestWeatherTint(0.2f, 0.8f, 0.2f, 0.10f);
            } else {
                RenderSystem.setShaderColor(0.2f, 0.8f, 0.2f, 1.0f);
            }
        } else if (AllSyncValue.Instance.mode == ModeEventType.BLOOD && isRainingHere) {
            solsanor$weatherTintActive = true;
            if (shaderActive) {
                EnvironmentLateVeil.requestWeatherTint(0.55f, 0.06f, 0.06f, 0.10f);
            } else {
                RenderSystem.setShaderColor(0.5f, 0.05f, 0.05f, 1.0f);
            }
        } else {
            solsanor$weatherTintActive = false;
            EnvironmentLateVeil.clear();
        }
    }

    @Inject(method = "renderSnowAndRain", at = @At("RETURN"), require = 0)
    private void onWeatherRenderReturn(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ, CallbackInfo ci) {
        // With a shader pack in use, no shader colour was set at HEAD, so nothing is reset and the
        // flag waits for the next HEAD.
        if (solsanor$weatherTintActive && !IrisCompat.isShaderPackInUse()) {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            solsanor$weatherTintActive = false;
        }
    }

    // 用于捕获变量 L 并根据温度修改它
    // ordinal = 3 对应第四个 int 局部变量 (前三个是摄像机方块坐标 i、j、k)
    @ModifyVariable(
            method = "renderSnowAndRain",
            at = @At("STORE"),
            ordinal = 3,
            require = 0
    )
    private int injectBlizzardRenderRadius(int originalL) {
        // Unlike the fog, this checks neither season nor rain. For example, at -30 the bonus is
        // (int)(20 * 0.5) = 10. The cap of 15 keeps the columns inside the game's 32 x 32 rain
        // size tables.
        if (ConfigData.isModeEnable("enable_temp")) {
            // Example: at -11 the delta is 1, and 1 × 0.5 truncates to a bonus of 0. At -12 the
            // bonus becomes 1.
            float currentTemp = AllSyncValue.Instance.temperature;

            // 暴雪效果判定
            if (currentTemp <= -10.0f) {
                // 温度每降低1度，增加0.5格渲染半径，最高限制在 15 格
                float temperatureDelta = -10.0f - currentTemp;
                int radiusBonus = (int)(temperatureDelta * 0.5f);

                // 返回修改后的 L 值
                return Math.min(originalL + radiusBonus, 15);
            }
        }

        return originalL;
    }

    @Inject(method = "renderLevel", at = @At("TAIL"), require = 0)
    private void solsanor$onRenderLevelTail(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera,
                                             GameRenderer gameRenderer, LightTexture lightTexture,
                                             Matrix4f projectionMatrix, Matrix4f frustumMatrix, CallbackInfo ci) {
        // Runs at the end of every level render, after the tint and fog hooks have made their
        // requests for this frame.
        EnvironmentLateVeil.renderAfterLevel(Minecraft.getInstance());
    }
}
