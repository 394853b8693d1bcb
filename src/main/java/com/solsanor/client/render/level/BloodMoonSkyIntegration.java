/*
 * Shows a custom sky renderer only during blood moons. init builds and configures it once, starts
 * it disabled and registers it for the overworld only. onClientTick then compares the synced mode
 * with the state seen on the previous tick and enables or disables the renderer whenever that
 * state changes.
 */
package com.solsanor.client.render.level;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;

import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.com.bunkercore.client.SkyRendererManager;
import org.com.bunkercore.exaple.NormalSkyRenderer;

@OnlyIn(Dist.CLIENT)
public final class BloodMoonSkyIntegration {
    private static NormalSkyRenderer bloodMoonRenderer;
    private static final int PRIORITY = 100;
    private static boolean wasBloodMoon = false;

    private BloodMoonSkyIntegration() {}

    public static void init() {
        // Repeated calls do nothing, so the renderer is registered with the manager only once.
        if (bloodMoonRenderer != null) return;

        bloodMoonRenderer = new NormalSkyRenderer();
        bloodMoonRenderer.setVanillaStarsEnabled(false);      // 关闭原版星星
        bloodMoonRenderer.setCustomStarsEnabled(true);        // 开启 BunkerCore 星星
        bloodMoonRenderer.setConstellationsEnabled(true);    // 开启星座
        bloodMoonRenderer.setMeteorsEnabled(true);            // 开启流星

        //  开启本地化的天体渲染
        bloodMoonRenderer.setSunMoonEnabled(true);


        bloodMoonRenderer.setSkyDomeEnabled(true);

        // 默认关闭，等待血月触发
        bloodMoonRenderer.disable();

        // 注册到 Manager（只在主世界生效）
        SkyRendererManager.registerRenderer(
                bloodMoonRenderer,
                PRIORITY,
                dimensionKey -> dimensionKey.equals(Level.OVERWORLD)
        );
    }

    public static void onClientTick() {
        // Until init has run there is no renderer to toggle.
        if (bloodMoonRenderer == null) return;
        boolean isBloodMoon = AllSyncValue.Instance.mode == ModeEventType.BLOOD;
        // Switching only on transitions keeps enable and disable from being called on every tick
        // of an unchanged mode.
        if (isBloodMoon && !wasBloodMoon) {
            bloodMoonRenderer.enable();
            wasBloodMoon = true;
        } else if (!isBloodMoon && wasBloodMoon) {
            bloodMoonRenderer.disable();
            wasBloodMoon = false;
        }
    }

    /**
     * 手动重置状态
     */
    public static void reset() {
        if (bloodMoonRenderer != null) {
            bloodMoonRenderer.disable();
        }
        // With the flag cleared, the next tick in blood mode enables the renderer again.
        wasBloodMoon = false;
    }
}
