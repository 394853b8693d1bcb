/*
 * Spawns wind-driven snowflake, cloud and white-ash particles around the local player on every
 * client tick during winter precipitation at or below −10 degrees. Temperature and season come
 * from the shared AllSyncValue.Instance, and the whole effect is gated by the "enable_temp" config
 * mode. The tick maps temperature to an intensity between 0.2 and 1, scaled down at low FPS. That
 * intensity sets the particle counts and the wind speed. Four spawn passes then share one budget
 * of 30 particles per tick, and the later passes get only what the earlier ones left.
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
 * 客户端暴风雪粒子渲染处理器
 * <p>
 * 在冬季下雪且气温足够低时生成雪花、云雾和白灰粒子。
 * 粒子强度会平滑地根据温度而变化：气温越低暴风雪越猛烈。
 * </p>
 */
@EventBusSubscriber(value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class BlizzardParticleHandler
{

    // ═══════════════════════ 渲染阈值 ═══════════════════════

    /**
     * 暴风雪粒子的起始温度阈值。
     * 高于此温度不生成粒子。
     */
    private static final float BLIZZARD_TEMP_THRESHOLD = -10.0f;

    /**
     * 表示最大粒子强度的温度。
     */
    private static final float MAX_INTENSITY_TEMP = -50.0f;

    /**
     * 每个客户端 TICK 生成雪花/云/白灰最多可生成粒子
     */
    private static final int MAX_PARTICLES_PER_TICK = 30;

    /**
     * FPS 阈值 -> 低于此值时按比例降低粒子强度
     */
    private static final int FPS_THROTTLE_THRESHOLD = 40;

    /**
     * 暴风雪效果的最大生成距离（方块）
     */
    private static final double MAX_SPAWN_DISTANCE = 48.0;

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

        // ── 守卫：仅限冬季 ──
        if (AllSyncValue.Instance.currentSeason != SeasonType.WINTER)
            return;

        // ── 守卫：仅在温度低于阈值时生成 ──
        float temp = AllSyncValue.Instance.temperature;
        // The comparison is strict, so exactly −10 passes and yields a raw intensity of 0, which
        // the floor below lifts to 0.2.
        if (temp > BLIZZARD_TEMP_THRESHOLD) return;

        // ── 守卫：仅在降水时生成 ──
        if (!level.isRaining()) return;

        // ── 强度：天气越冷，粒子越多 ──
        float intensity = Math.min(
                (BLIZZARD_TEMP_THRESHOLD - temp) / (BLIZZARD_TEMP_THRESHOLD - MAX_INTENSITY_TEMP),
                1.0f);

        // 低帧率时按比例降低强度
        float fps = Minecraft.getInstance().getFps();
        // The intensity above is linear over 40 degrees, so −30 gives 20/40 = 0.5, and anything at
        // or below −50 is clamped to 1. At 20 FPS it is halved to 0.25. An fps of 0 skips
        // throttling.
        if (fps > 0 && fps < FPS_THROTTLE_THRESHOLD) {
            intensity *= (fps / FPS_THROTTLE_THRESHOLD);
        }
        // This floor keeps a visible minimum even at −10 or very low FPS, so intensity always ends
        // in [0.2, 1].
        intensity = Math.max(0.2f, intensity);

        // ── 生成中心 ──
        double px = player.getX();
        // The spawn centre is at eye height, so all vertical offsets below are relative to the
        // camera.
        double py = player.getY() + player.getEyeHeight();
        double pz = player.getZ();

        BlockPos playerPos = player.blockPosition();
        // Sky access is tested at the player's block only; under any roof the cloud and
        // close-range passes are skipped.
        boolean canSeeSky = level.canSeeSky(playerPos);

        // ── 风向：随游戏时间周期变化，决定雪花飘舞轨迹 ──
        long gameTime = level.getGameTime();
        // Wind strength ranges from 0.76 to 1.4. The sine and cosine use different rates, with
        // periods of about 785 and 571 ticks, so the wind direction drifts irregularly instead of
        // tracing a fixed circle.
        float windStrength = 0.6f + intensity * 0.8f;
        float windX = (float) Math.sin(gameTime * 0.008) * windStrength;
        float windZ = (float) Math.cos(gameTime * 0.011) * windStrength;

        // One level random serves every pass, so the positions and velocities differ on each call.
        RandomSource random = level.getRandom();

        // 本 TICK 已生成的粒子总数
        int totalSpawned = 0;

        // ── 暴风雪粒子 ──
        int snowflakeCount = Math.min((int) (6 + intensity * 12), MAX_PARTICLES_PER_TICK - totalSpawned);
        // With intensity 0.5 this pass spawns (int)(6 + 6) = 12 snowflakes, and at intensity 1 it
        // spawns 18. It always fits in the budget.
        for (int i = 0; i < snowflakeCount; i++) {
            double offsetX = (random.nextDouble() - 0.5) * 24.0;
            double offsetY = random.nextDouble() * 10.0 + 1.0;
            double offsetZ = (random.nextDouble() - 0.5) * 24.0;

            double x = px + offsetX;
            double y = py + offsetY;
            double z = pz + offsetZ;

            double velX = windX + (random.nextDouble() - 0.5) * 0.4;
            double velY = -0.4 - random.nextDouble() * 0.6;
            double velZ = windZ + (random.nextDouble() - 0.5) * 0.4;

            level.addParticle(ParticleTypes.SNOWFLAKE, x, y, z, velX, velY, velZ);
        }
        totalSpawned += snowflakeCount;

        // ── 云雾粒子（仅露天时） ──
        if (canSeeSky && totalSpawned < MAX_PARTICLES_PER_TICK) {
            // At intensity 1 outdoors: 18 snowflakes plus (int)(3 + 8) = 11 clouds gives 29. That
            // leaves room for just 1 ash particle and none for the close-range pass.
            int cloudCount = Math.min((int) (3 + intensity * 8), MAX_PARTICLES_PER_TICK - totalSpawned);
            for (int i = 0; i < cloudCount; i++) {
                double offsetX = (random.nextDouble() - 0.5) * 18.0;
                double offsetY = random.nextDouble() * 5.0 - 1.0;
                double offsetZ = (random.nextDouble() - 0.5) * 18.0;

                double x = px + offsetX;
                double y = py + offsetY;
                double z = pz + offsetZ;

                // 云粒子垂直速度很小（水平浮动）
                double velX = windX * 0.3 + (random.nextDouble() - 0.5) * 0.1;
                // A tiny fixed sink keeps clouds drifting mostly sideways.
                double velY = -0.02;
                double velZ = windZ * 0.3 + (random.nextDouble() - 0.5) * 0.1;

                level.addParticle(ParticleTypes.CLOUD, x, y, z, velX, velY, velZ);
            }
            totalSpawned += cloudCount;
        }

        // ── 暴风雪白灰粒子 (飘浮在空中) ──
        if (totalSpawned < MAX_PARTICLES_PER_TICK) {
            // Indoors the cloud pass is skipped, so at intensity 1 the ash count is min(15, 30 −
            // 18) = 12 and the budget fills.
            int ashCount = Math.min((int) (5 + intensity * 10), MAX_PARTICLES_PER_TICK - totalSpawned);
            for (int i = 0; i < ashCount; i++) {
                double offsetX = (random.nextDouble() - 0.5) * 20.0;
                double offsetY = random.nextDouble() * 8.0;
                double offsetZ = (random.nextDouble() - 0.5) * 20.0;

                double x = px + offsetX;
                double y = py + offsetY;
                double z = pz + offsetZ;

                // 白灰随风速度更快
                double velX = windX * 1.3 + (random.nextDouble() - 0.5) * 0.5;
                double velY = -0.2 - random.nextDouble() * 0.3;
                double velZ = windZ * 1.3 + (random.nextDouble() - 0.5) * 0.5;

                level.addParticle(ParticleTypes.WHITE_ASH, x, y, z, velX, velY, velZ);
            }
            totalSpawned += ashCount;
        }

        // ── 近身雪花（仅露天时） ──
        if (canSeeSky && totalSpawned < MAX_PARTICLES_PER_TICK) {
            // At intensity 0.5 outdoors, 12 + 7 + 10 = 29 are already spawned, so this pass gets
            // min(2, 1) = 1 particle.
            int closeCount = Math.min((int) (1 + intensity * 3), MAX_PARTICLES_PER_TICK - totalSpawned);
            for (int i = 0; i < closeCount; i++) {
                double offsetX = (random.nextDouble() - 0.5) * 5.0;
                double offsetY = (random.nextDouble() - 0.5) * 3.0 + 1.0;
                double offsetZ = (random.nextDouble() - 0.5) * 5.0;

                double x = px + offsetX;
                double y = py + offsetY;
                double z = pz + offsetZ;

                // 近身雪花速度最快
                double velX = windX * 1.8 + (random.nextDouble() - 0.5) * 0.6;
                // These particles fall at 0.6 to 1.0 per tick, faster than the distant flakes at
                // 0.4 to 1.0.
                double velY = -0.6 - random.nextDouble() * 0.4;
                double velZ = windZ * 1.8 + (random.nextDouble() - 0.5) * 0.6;

                level.addParticle(ParticleTypes.SNOWFLAKE, x, y, z, velX, velY, velZ);
            }
        }
    }
}
