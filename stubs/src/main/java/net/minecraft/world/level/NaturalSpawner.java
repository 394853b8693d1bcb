// Stand-in for Minecraft 1.21.1: natural spawning in the chunks around players (the game's rules in plain form:
// category caps scaled by the ticking chunks, groups of up to four around a random spot, at least 24 blocks from
// the nearest player, the biome's weighted spawns, the type's placement and spawn rule, then NeoForge's hooks).
package net.minecraft.world.level;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.EventHooks;

public final class NaturalSpawner {
    private static final int MAGIC_NUMBER = 289;

    /** Friendly categories try every 400 ticks, the others every tick while under their cap. */
    public static void spawnForChunks(ServerLevel level, List<LevelChunk> chunks) {
        Map<MobCategory, Integer> counts = new EnumMap<>(MobCategory.class);
        for (Entity entity : level.getAllEntities())
            if (entity instanceof Mob mob && !mob.isPersistenceRequired())
                counts.merge(mob.getType().getCategory(), 1, Integer::sum);
        for (MobCategory category : MobCategory.values()) {
            if (category == MobCategory.MISC || category.isFriendly() && level.getGameTime() % 400L != 0L
                    || category == MobCategory.MONSTER && level.getDifficulty() == Difficulty.PEACEFUL)
                continue;
            int cap = category.getMaxInstancesPerChunk() * chunks.size() / MAGIC_NUMBER;
            for (LevelChunk chunk : chunks) {
                if (counts.getOrDefault(category, 0) >= cap)
                    break;
                int x = chunk.getPos().getMinBlockX() + level.random.nextInt(16);
                int z = chunk.getPos().getMinBlockZ() + level.random.nextInt(16);
                int y = level.getMinBuildHeight() + level.random.nextInt(level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) + 2 - level.getMinBuildHeight());
                if (y > level.getMinBuildHeight())
                    counts.merge(category, spawnCategoryForPosition(category, level, new BlockPos(x, y, z)), Integer::sum);
            }
        }
    }

    public static int spawnCategoryForPosition(MobCategory category, ServerLevel level, BlockPos start) {
        // The game starts a group only where the block is not a redstone conductor; this stub
        // tests blocksMotion instead.
        if (level.getBlockState(start).blocksMotion())
            return 0;
        int spawned = 0;
        for (int group = 0; group < 3; group++) {
            int x = start.getX();
            int z = start.getZ();
            MobSpawnSettings.SpawnerData data = null;
            SpawnGroupData groupData = null;
            int size = Mth.ceil(level.random.nextFloat() * 4.0F);
            for (int i = 0; i < size; i++) {
                x += level.random.nextInt(6) - level.random.nextInt(6);
                z += level.random.nextInt(6) - level.random.nextInt(6);
                BlockPos pos = new BlockPos(x, start.getY(), z);
                Player player = level.getNearestPlayer(x + 0.5, pos.getY(), z + 0.5, -1.0, false);
                // Only spots within 24 blocks of the nearest player, or in an unloaded chunk, are
                // skipped here; the game also skips spots within 24 blocks of the world spawn, and
                // spots beyond the despawn distance for mobs that would despawn there.
                if (player == null || player.distanceToSqr(x + 0.5, pos.getY(), z + 0.5) <= 576.0 || !level.hasChunkAt(pos))
                    continue;
                if (data == null) {
                    data = level.getBiome(pos).value().getMobSettings().getMobs(category).getRandom(level.random).orElse(null);
                    if (data == null)
                        break;
                    size = data.minCount + level.random.nextInt(1 + data.maxCount - data.minCount);
                }
                if (!SpawnPlacements.isSpawnPositionOk(data.type, level, pos)
                        || !SpawnPlacements.checkSpawnRules(data.type, level, MobSpawnType.NATURAL, pos, level.random)
                        || !(data.type.create(level) instanceof Mob mob))
                    continue;
                mob.moveTo(x + 0.5, pos.getY(), z + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
                if (!EventHooks.checkSpawnPosition(mob, level, MobSpawnType.NATURAL))
                    continue;
                groupData = EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, groupData);
                // The game stops a group once the mob's maximum cluster size is reached; this stub
                // does not.
                if (level.tryAddFreshEntityWithPassengers(mob))
                    spawned++;
            }
        }
        return spawned;
    }
}
