package com.solsanor.weather;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * 环境管理：酸雨夜的天气、地表侵蚀与生物伤害，以及手动天气指令的覆写窗口。
 */
public class EnvironmentManager {

    /**
     * Game time until which a manual /weather keeps the season and the acid rain off the weather; 0 means none.
     */
    public static long manualWeatherOverrideUntil = 0;

    // 手动天气覆写持续一整天
    private static final long MANUAL_OVERRIDE_TICKS = 24000L;
    // 每个区块每 tick 有 1/64 概率侵蚀一格露天地表
    private static final int WEAR_CHANCE = 64;
    // 每秒一次酸雨伤害
    private static final int DAMAGE_INTERVAL = 20;
    private static final float ACID_DAMAGE = 1.0f;

    // 酸雨侵蚀链：草→土→砂土，石→圆石→沙砾
    private static final Map<Block, Block> WEAR_CHAIN = Map.of(
            Blocks.GRASS_BLOCK, Blocks.DIRT,
            Blocks.DIRT, Blocks.COARSE_DIRT,
            Blocks.STONE, Blocks.COBBLESTONE,
            Blocks.MOSSY_COBBLESTONE, Blocks.COBBLESTONE,
            Blocks.COBBLESTONE, Blocks.GRAVEL);

    // 是否由酸雨状态机开启了本轮降雨
    private static boolean acidRainStarted = false;

    public static void onManualWeatherCommand(ServerLevel level) {
        manualWeatherOverrideUntil = level.getGameTime() + MANUAL_OVERRIDE_TICKS;
    }

    private static boolean isManualOverrideActive(Level level) {
        return manualWeatherOverrideUntil > 0 && level.getGameTime() < manualWeatherOverrideUntil;
    }

    /**
     * Client-safe: reads only the synced mode and the level's own rain.
     */
    public static boolean isAcidRainActive(Level level) {
        return level != null && AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN && level.isRaining();
    }

    /**
     * Called every 10 ticks with the overworld. An ACID_RAIN night keeps it raining; when the night ends the rain it
     * started is cleared. A manual override window leaves the weather alone.
     */
    public static void manageGlobalWeather(ServerLevel level) {
        if (isManualOverrideActive(level)) return;
        if (AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN) {
            if (!level.getLevelData().isRaining()) {
                level.setWeatherParameters(0, 6000, true, false);
            }
            acidRainStarted = true;
        } else if (acidRainStarted) {
            acidRainStarted = false;
            level.setWeatherParameters(6000, 0, false, false);
        }
    }

    /**
     * Acid rain wears one random exposed surface block of the chunk now and then.
     */
    public static void tickEnvironmentInChunk(ServerLevel level, LevelChunk chunk) {
        if (!isAcidRainActive(level) || level.getRandom().nextInt(WEAR_CHANCE) != 0) return;
        ChunkPos chunkPos = chunk.getPos();
        BlockPos column = new BlockPos(chunkPos.getMinBlockX() + level.getRandom().nextInt(16), 0,
                chunkPos.getMinBlockZ() + level.getRandom().nextInt(16));
        BlockPos above = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, column);
        if (!level.isRainingAt(above)) return;

        BlockPos surface = above.below();
        BlockState state = level.getBlockState(surface);
        if (state.is(BlockTags.LEAVES)) {
            level.setBlockAndUpdate(surface, Blocks.AIR.defaultBlockState());
        } else if (WEAR_CHAIN.containsKey(state.getBlock())) {
            level.setBlockAndUpdate(surface, WEAR_CHAIN.get(state.getBlock()).defaultBlockState());
        }
    }

    /**
     * A living entity whose head is in the acid rain under open sky takes damage once a second.
     */
    public static void applyAcidRainDamage(LivingEntity entity) {
        Level level = entity.level();
        if (level.isClientSide || !entity.isAlive() || entity.tickCount % DAMAGE_INTERVAL != 0) return;
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) return;
        if (!isAcidRainActive(level)) return;
        if (level.isRainingAt(BlockPos.containing(entity.getX(), entity.getEyeY(), entity.getZ()))) {
            entity.hurt(level.damageSources().magic(), ACID_DAMAGE);
        }
    }
}
