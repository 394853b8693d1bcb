/*
 * Spawns drifting white-ash dust and cloud puffs around the local player on client ticks during
 * summer. Spawning needs temperature of at least 25 degrees, no rain, the "enable_temp" config
 * mode, and a passed random roll against the summer dust-storm chance. Because that roll is made
 * each tick, the storm appears on only a fraction of ticks. Temperature maps to an intensity
 * between 0.15 and 1, scaled down at low FPS. That intensity drives the wind speed and the counts
 * of two spawn passes, which share a budget of 25 per tick.
 */
package com.solsanor.weather.client;

import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.weather.SeasonType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 客户端沙尘暴粒子渲染处理器
 * <p>
 * 在夏季炎热时按概率生成沙尘粒子（WHITE_ASH）和尘团（CLOUD）。
 * 粒子强度会平滑地根据温度而变化：气温越高沙尘越猛烈。
 * </p>
 * <p>
 * 与 BlizzardParticleHandler 对称，但适用于热条件下：
 * <ul>
 *   <li>条件：未下雨</li>
 *   <li>粒子使用 WHITE_ASH（模拟沙尘效果）</li>
 *   <li>随风水平飘动</li>
 * </ul>
 * </p>
 */
@EventBusSubscriber(value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class DustStormHandler
{

    // ═══════════════════════ 渲染阈值 ═══════════════════════

    /**
     * 沙尘暴开始温度阈值。低于此值不生成沙尘暴效果。
     * 对称于 BlizzardParticleHandler 中的 BLIZZARD_TEMP_THRESHOLD (-10)。
     */
    private static final float DUST_TEMP_THRESHOLD = 25.0f;

    /**
     * 表示最大沙尘暴粒子强度的温度。
     */
    private static final float MAX_INTENSITY_TEMP = 50.0f;

    /**
     * 每个客户端 TICK 最多生成沙尘暴粒子数。
     * 对称于 BlizzardParticleHandler 的 MAX_PARTICLES_PER_TICK = 30。
     */
    private static final int MAX_PARTICLES_PER_TICK = 25;

    /**
     * FPS 阈值 - 低于此值时按比例降低粒子强度。
     */
    private static final int FPS_THROTTLE_THRESHOLD = 40;

    // ═══════════════════════ 主渲染逻辑 ═══════════════════════

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event)
    {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;

        // Both are null outside a loaded world, and every later step reads them.
        if (level == null || player == null) return;
        if (mc.isPaused()) return;

        // ── 开关：季节天气效果总开关 ──
        if (!ConfigData.isModeEnable("enable_temp")) return;

        // ── 守卫：仅限夏季 ──
        if (AllSyncValue.Instance.currentSeason != SeasonType.SUMMER)
            return;

        // The threshold check below is inclusive, so exactly 25 passes with a raw intensity of 0,
        // which the floor later raises to 0.15.
        float temp = AllSyncValue.Instance.temperature;

        // 低于阈值：不生成任何粒子
        if (temp < DUST_TEMP_THRESHOLD) return;

        // ── 守卫：下雨时不生成 ──
        if (level.isRaining()) return;

        // ── 按夏季沙尘暴概率随机触发 ──
        if (level.getRandom().nextFloat() >= SeasonType.SUMMER.getDustStormChance())
            return; // 本 TICK 风暴不生效

        // ── 强度 ──
        float intensity = Math.min(
                (temp - DUST_TEMP_THRESHOLD) / (MAX_INTENSITY_TEMP - DUST_TEMP_THRESHOLD),
                1.0f);

        // 低帧率时按比例降低强度
        float fps = Minecraft.getInstance().getFps();
        // Intensity is linear over 25 degrees: 37.5 gives 12.5/25 = 0.5, and 50 or above clamps to
        // 1. At 20 FPS it is halved. An fps of 0 skips throttling.
        if (fps > 0 && fps < FPS_THROTTLE_THRESHOLD) {
            intensity *= (fps / FPS_THROTTLE_THRESHOLD);
        }
        // After this floor, intensity always lies in [0.15, 1].
        intensity = Math.max(0.15f, intensity);

        // ── 生成中心 ──
        double px = player.getX();
        double py = player.getY() + player.getEyeHeight();
        double pz = player.getZ();

        BlockPos playerPos = player.blockPosition();
        boolean canSeeSky = level.canSeeSky(playerPos);

        // ── 风向：随游戏时间周期变化，决定沙尘飘舞轨迹 ──
        long gameTime = level.getGameTime();
        // Wind strength ranges from 0.65 to 1.5. The two rates give periods of about 698 and 483
        // ticks, so the direction drifts irregularly.
        float windStrength = 0.5f + intensity * 1.0f;
        float windX = (float) Math.sin(gameTime * 0.009) * windStrength;
        float windZ = (float) Math.cos(gameTime * 0.013) * windStrength;

        // This is the same generator that made the storm roll earlier in this tick.
        RandomSource random = level.getRandom();

        // 本 TICK 已生成的粒子总数
        int totalSpawned = 0;

        // ── 沙尘粒子 (随风扬起) ──
        int dustCount = Math.min((int) (4 + intensity * 10), MAX_PARTICLES_PER_TICK - totalSpawned);
        // Intensity 0.5 gives (int)(4 + 5) = 9 dust particles, 1 gives 14, and the 0.15 floor
        // gives 5.
        for (int i = 0; i < dustCount; i++) {
            double offsetX = (random.nextDouble() - 0.5) * 20.0;
            double offsetY = random.nextDouble() * 5.0 - 1.0;
            double offsetZ = (random.nextDouble() - 0.5) * 20.0;

            double x = px + offsetX;
            double y = py + offsetY;
            double z = pz + offsetZ;

            // 沙尘速度以风向为主
            double velX = windX + (random.nextDouble() - 0.5) * 0.5;
            // Dust rises gently at 0.02 to 0.10 per tick instead of falling like snow.
            double velY = 0.02 + random.nextDouble() * 0.08; // 略微上升
            double velZ = windZ + (random.nextDouble() - 0.5) * 0.5;

            level.addParticle(ParticleTypes.WHITE_ASH, x, y, z, velX, velY, velZ);
        }
        totalSpawned += dustCount;

        // ── 尘团 (仅露天时) ──
        if (canSeeSky && totalSpawned < MAX_PARTICLES_PER_TICK) {
            // Intensity 1 gives (int)(2 + 6) = 8 puffs, for 22 in total alongside 14 dust
            // particles. Indoors only the dust pass runs.
            int cloudCount = Math.min((int) (2 + intensity * 6), MAX_PARTICLES_PER_TICK - totalSpawned);
            for (int i = 0; i < cloudCount; i++) {
                double offsetX = (random.nextDouble() - 0.5) * 16.0;
                double offsetY = random.nextDouble() * 4.0 - 0.5;
                double offsetZ = (random.nextDouble() - 0.5) * 16.0;

                double x = px + offsetX;
                double y = py + offsetY;
                double z = pz + offsetZ;

                // 尘团飘浮速度：水平为主，速度极小
                double velX = windX * 0.25 + (random.nextDouble() - 0.5) * 0.08;
                // A small fixed sink keeps the puffs near eye level.
                double velY = -0.01; // 缓慢下沉
                double velZ = windZ * 0.25 + (random.nextDouble() - 0.5) * 0.08;

                level.addParticle(ParticleTypes.CLOUD, x, y, z, velX, velY, velZ);
            }
            totalSpawned += cloudCount;
        }
    }
}
