/*
 * Shakes the client camera for earthquakes. setupShake starts or extends a shake, and the client
 * tick counts it down while the game is not paused. Each camera-angle pass adds random yaw, pitch
 * and roll offsets scaled by the current intensity. All state is static, so only one shake exists
 * at a time.
 */
package com.solsanor.event.helper.earhquake;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * 客户端地震镜头抖动：强度随剩余时间线性衰减到 0。
 */
@EventBusSubscriber(modid = "solsanor", value = Dist.CLIENT)
public class ClientEarthquakeHelper {
    // 抖动角度上限（度），强震也保持可操作
    private static final float MAX_SHAKE_DEGREES = 6.0f;
    private static final RandomSource RANDOM = RandomSource.create();

    private static float shakeIntensity = 0.0f;
    private static int shakeDuration = 0;
    private static int shakeTicksLeft = 0;

    /**
     * A new shake never weakens or shortens one in progress: the stronger strength and the longer time win.
     */
    public static void setupShake(float intensity, int duration) {
        // The running shake's decayed strength is read before the tick count changes. Example:
        // strength 4 with 10 of 20 ticks left decays to 2, so a new strength of 3 wins.
        shakeIntensity = Math.max(getCurrentIntensity(), intensity);
        shakeTicksLeft = Math.max(shakeTicksLeft, Math.max(1, duration));
        // Resetting the duration to the remaining ticks restarts the fade from full strength over
        // that whole span.
        shakeDuration = shakeTicksLeft;
    }

    public static float getCurrentIntensity() {
        if (shakeTicksLeft <= 0) return 0.0f;
        // setupShake sets shakeDuration to at least 1, so this never divides by zero. Example: 4 ×
        // 5 / 20 = 1.0.
        return shakeIntensity * shakeTicksLeft / shakeDuration;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (shakeTicksLeft > 0 && !Minecraft.getInstance().isPaused()) {
            shakeTicksLeft--;
        }
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float strength = Math.min(getCurrentIntensity(), MAX_SHAKE_DEGREES);
        if (strength <= 0.0f) return;
        // Each offset falls in [-strength/2, strength/2), and roll moves half as far.
        event.setYaw(event.getYaw() + (RANDOM.nextFloat() - 0.5f) * strength);
        event.setPitch(event.getPitch() + (RANDOM.nextFloat() - 0.5f) * strength);
        event.setRoll(event.getRoll() + (RANDOM.nextFloat() - 0.5f) * strength * 0.5f);
    }
}
