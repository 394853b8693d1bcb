/*
 * Speeds up plant growth near players when the current season's crop multiplier exceeds 1, by
 * giving randomly sampled crop, stem and nether wart blocks extra random ticks. The season comes
 * from the shared AllSyncValue instance, and nothing happens unless both the day and mode
 * "enable_temp" flags are on. The method is safe to call every tick because it acts only when game
 * time is a multiple of 20, sampling eight positions around each player.
 */
package com.solsanor.weather;

import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;

public class CropGrowthHandler {

    // 每 20 tick (1秒) 每个玩家周围抽样的方块数
    private static final int SAMPLES_PER_PLAYER = 8;
    // 扫描半径 32x32
    private static final int SCAN_RADIUS = 16;
    // 垂直扫描范围 (上下各4格)
    private static final int SCAN_HEIGHT = 4;

    public static void tickCropGrowth(ServerLevel level) {
        if (!ConfigData.isDayEnable("enable_temp") || !ConfigData.isModeEnable("enable_temp")) return;
        SeasonType season = AllSyncValue.Instance.currentSeason;
        float multiplier = season.getCropGrowthMultiplier();

        // 倍率 <= 1 无需处理
        if (multiplier <= 1.0f) return;

        // 控制处理频率
        if (level.getGameTime() % 20 != 0) return;

        // The multiplier splits into whole extra ticks plus a chance of one more, e.g. 2.5 gives 1
        // guaranteed and a 0.5 chance, so 1.5 extra ticks on average beyond normal growth; 1.3
        // gives 0 guaranteed and a 30% chance.
        int guaranteedExtraTicks = (int) (multiplier - 1.0f);
        float fractionalChance = multiplier - (int) multiplier;

        // 只处理玩家周围
        for (ServerPlayer player : level.players()) {
            BlockPos playerPos = player.blockPosition();

            for (int i = 0; i < SAMPLES_PER_PLAYER; i++) {
                // nextInt(32) - 16 spans -16..15, so the box reaches one block further on the
                // negative side; dy likewise spans -4..3.
                int dx = level.random.nextInt(SCAN_RADIUS * 2) - SCAN_RADIUS;
                int dy = level.random.nextInt(SCAN_HEIGHT * 2) - SCAN_HEIGHT;
                int dz = level.random.nextInt(SCAN_RADIUS * 2) - SCAN_RADIUS;

                BlockPos pos = playerPos.offset(dx, dy, dz);
                BlockState state = level.getBlockState(pos);

                // Positions are drawn independently, so the same block can be boosted twice in one
                // pass, or once per nearby player when players stand close together.
                if (state.getBlock() instanceof CropBlock ||
                        state.getBlock() instanceof StemBlock ||
                        state.getBlock() instanceof NetherWartBlock) {

                    int extraTicks = guaranteedExtraTicks;

                    if (level.random.nextFloat() < fractionalChance) {
                        extraTicks++;
                    }

                    // Each tick reads the state afresh, so it grows on from the last tick's stage.
                    for (int t = 0; t < extraTicks; t++) {
                        level.getBlockState(pos).randomTick(level, pos, level.random);
                    }
                }
            }
        }
    }
}
