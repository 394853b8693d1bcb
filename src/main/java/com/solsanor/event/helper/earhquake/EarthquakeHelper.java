/*
 * Simulates earthquakes on the server, advanced by processActiveEarthquakes; triggerEarthquake
 * only queues a quake. Each EarthquakeTask walks a wavy line from its epicenter, pushes nearby
 * living entities each step and spawns a FissureNode whose size shrinks along the path. A fissure
 * carves one layer per step, from its deepest layer up to the surface, and queues air writes into
 * a shared block queue. Ring damage shifts columns, or drops rubble, and spawns PendingCollapse
 * entries that turn column blocks into falling blocks. All state lives in static queues drained in
 * a fixed order each call, ending with a time-budgeted flush of queued block writes.
 */
package com.solsanor.event.helper.earhquake;

import com.solsanor.network.Network;
import com.solsanor.network.packer.s2c.ClientboundEarthquakePacket;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EarthquakeHelper {
    /**
     * Quakes stay here until tickStep reports completion or their level or current chunk is
     * unavailable.
     */
    private static final Queue<EarthquakeTask> ACTIVE_EARTHQUAKES = new ConcurrentLinkedQueue<>();
    /**
     * Filled by quake steps in the same call that later ticks them, so a new fissure does its
     * first layer in that call.
     */
    private static final Queue<FissureNode> ACTIVE_FISSURES = new ConcurrentLinkedQueue<>();
    /**
     * Filled by fissure landslides; entries wait out their own delay before dropping blocks.
     */
    private static final Queue<PendingCollapse> ACTIVE_COLLAPSES = new ConcurrentLinkedQueue<>();

    /**
     * Writes are applied only in the final stage of processActiveEarthquakes, so terrain changes
     * lag the fissure logic by at least part of a tick.
     */
    private static final Queue<BlockUpdateTask> BLOCK_UPDATE_QUEUE = new ArrayDeque<>(8192);
    /**
     * Keys pack x and z with y fixed at 0, so each column is displaced at most once however many
     * layers or fissures touch it, until the set is cleared.
     */
    private static final Set<Long> DISPLACED_COLUMNS_HASH = new HashSet<>(2048);
    /**
     * Recomputed from tick time on every call, so the initial 128 is overwritten before it is ever
     * used.
     */
    private static int maxBlockUpdatesPerTick = 128;

    /**
     * Keeps a level key rather than a level, so the level is looked up again when the write runs
     * and the write is dropped if the level or chunk has gone.
     */
    private static class BlockUpdateTask {
        final ResourceKey<Level> levelKey;
        final BlockPos pos;
        final BlockState state;

        BlockUpdateTask(ResourceKey<Level> levelKey, BlockPos pos, BlockState state) {
            this.levelKey = levelKey;
            this.pos = pos;
            this.state = state;
        }
    }

    /**
     * Blocks that pass this filter are never dug, turned to rubble or collapsed; waterlogged
     * blocks are excluded through their non-empty fluid state.
     */
    private static boolean shouldIgnoreBlock(BlockState state) {
        if (state.isAir()) return true;
        if (state.getBlock() instanceof LiquidBlock || !state.getFluidState().isEmpty()) return true;
        if (state.is(BlockTags.LEAVES)) return true;
        if (state.is(BlockTags.LOGS) || state.is(BlockTags.SAPLINGS)) return true;
        return false;
    }

    /**
     * Scans the eight blocks below pos, not pos itself, and returns true at the first non-air
     * block with a collision shape; reaching the world floor or finding only air or non-colliding
     * blocks returns false.
     */
    private static boolean isPositionOnSolidGround(ServerLevel level, BlockPos pos) {
        for (int i = 1; i <= 8; i++) {
            BlockPos checkPos = pos.below(i);
            if (checkPos.getY() < level.getMinBuildHeight()) return false;
            BlockState state = level.getBlockState(checkPos);
            if (!state.isAir() && !state.getCollisionShape(level, checkPos).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Intensity is clamped to 0.5..10, so 15 becomes 10 and 0.2 becomes 0.5; the explosion volume
     * is twice the clamped value.
     */
    public static void triggerEarthquake(ServerLevel level, BlockPos targetPos, float intensity) {
        if (level.isClientSide()) return;

        float clampedIntensity = Math.max(0.5f, Math.min(intensity, 10.0f));
        EarthquakeTask task = new EarthquakeTask(level.dimension(), targetPos, clampedIntensity);
        ACTIVE_EARTHQUAKES.add(task);

        level.playSound(null, targetPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, clampedIntensity * 2.0f, 0.5f);
    }


    public static void processActiveEarthquakes(MinecraftServer server) {
        // Checked before any stage runs, so the set is kept through this tick and is cleared only
        // once no quake remains and at most one fissure is left.
        if (ACTIVE_EARTHQUAKES.isEmpty() && ACTIVE_FISSURES.size() < 2) {
            DISPLACED_COLUMNS_HASH.clear();
        }

        if (!ACTIVE_EARTHQUAKES.isEmpty()) {
            Iterator<EarthquakeTask> iterator = ACTIVE_EARTHQUAKES.iterator();
            while (iterator.hasNext()) {
                EarthquakeTask task = iterator.next();
                ServerLevel level = server.getLevel(task.levelKey);
                if (level != null && level.hasChunkAt(task.currentPos)) {
                    // tickStep returns true when the quake has finished; otherwise it has just
                    // moved currentPos, and the knockback uses that new end of the path.
                    if (task.tickStep(level)) {
                        iterator.remove();
                    } else {
                        task.applyGlobalFissureKnockback(level);
                    }
                } else {
                    iterator.remove();
                }
            }
        }

        if (!ACTIVE_FISSURES.isEmpty()) {
            Iterator<FissureNode> fissureIterator = ACTIVE_FISSURES.iterator();
            while (fissureIterator.hasNext()) {
                FissureNode node = fissureIterator.next();
                ServerLevel level = server.getLevel(node.levelKey);
                // A fissure is dropped when its level is missing, its center chunk is unloaded or
                // tickGrowth reports that it is finished.
                if (level == null || !level.hasChunkAt(node.centerPos) || node.tickGrowth(level)) {
                    fissureIterator.remove();
                }
            }
        }

        if (!ACTIVE_COLLAPSES.isEmpty()) {
            Iterator<PendingCollapse> collapseIterator = ACTIVE_COLLAPSES.iterator();
            // The cap is tested before each step, so up to eleven collapses may spawn a falling
            // block per tick.
            int spawnedEntitiesThisTick = 0;
            while (collapseIterator.hasNext()) {
                PendingCollapse collapse = collapseIterator.next();
                ServerLevel level = server.getLevel(collapse.levelKey);

                if (level == null || !level.hasChunkAt(collapse.basePos)) {
                    collapseIterator.remove();
                    continue;
                }

                // Delays count down even for collapses skipped by the cap, so those collapses
                // retry on the next tick.
                if (collapse.delayTicks > 0) {
                    collapse.delayTicks--;
                    continue;
                }

                if (spawnedEntitiesThisTick > 10) continue;

                boolean dropped = collapse.collapseStep(level);
                if (dropped) spawnedEntitiesThisTick++;

                // Checked after every step, because collapseStep advances the layer even when it
                // drops nothing.
                if (collapse.isFinished()) {
                    collapseIterator.remove();
                }
            }
        }

        // Scale the block update budget with the current server tick time (ms)
        double averageTickTime = server.getAverageTickTimeNanos() / 1_000_000.0;
        // Budget by average tick time: under 20 ms gives 1024 writes, 20 to 40 ms gives 256,
        // otherwise 32; at 25 ms the budget is 256.
        if (averageTickTime < 20.0) maxBlockUpdatesPerTick = 1024;
        else if (averageTickTime < 40.0) maxBlockUpdatesPerTick = 256;
        else maxBlockUpdatesPerTick = 32;

        int updatesProcessed = 0;
        // Only applied writes count, so writes dropped for a missing level or unloaded chunk can
        // make one call poll more tasks than the budget.
        while (!BLOCK_UPDATE_QUEUE.isEmpty() && updatesProcessed < maxBlockUpdatesPerTick) {
            BlockUpdateTask task = BLOCK_UPDATE_QUEUE.poll();
            if (task != null) {
                ServerLevel level = server.getLevel(task.levelKey);
                if (level != null && level.hasChunkAt(task.pos)) {
                    // 50 = update clients, skip neighbour shape updates, suppress drops
                    level.setBlock(task.pos, task.state, 50);
                    updatesProcessed++;
                }
            }
        }
    }


    /**
     * Digs one pit around centerPos, one depth layer per step from maxDepth down to 0, giving
     * maxDepth + 1 layers.
     */
    private static class FissureNode {
        final ResourceKey<Level> levelKey;
        final BlockPos centerPos;
        final int maxWidth;
        final int maxDepth;
        final float nodeIntensity;
        /**
         * Depth below the column's top block; counts down, and a negative value means the node is
         * done.
         */
        int currentDepthLayer;
        int stepDelay = 0;
        final java.util.Random random = new java.util.Random();

        public FissureNode(ResourceKey<Level> levelKey, BlockPos centerPos, int maxWidth, int maxDepth, float nodeIntensity) {
            this.levelKey = levelKey;
            this.centerPos = centerPos;
            this.maxWidth = maxWidth;
            this.maxDepth = maxDepth;
            this.nodeIntensity = nodeIntensity;
            this.currentDepthLayer = maxDepth;
        }

        // Returns -1 when the column's surface has no solid support within 4 blocks below it
        private int getTrueSurfaceY(ServerLevel level, int x, int z) {
            int rawSurfaceY = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
            BlockPos.MutableBlockPos mPos = new BlockPos.MutableBlockPos(x, rawSurfaceY, z);
            boolean isFloating = true;

            for (int dy = 1; dy <= 4; dy++) {
                mPos.setY(rawSurfaceY - dy);
                if (mPos.getY() < level.getMinBuildHeight()) {
                    isFloating = false;
                    break;
                }
                BlockState state = level.getBlockState(mPos);
                if (!state.isAir() && !state.getCollisionShape(level, mPos).isEmpty()) {
                    isFloating = false;
                    break;
                }
            }

            return isFloating ? -1 : rawSurfaceY;
        }

        public boolean tickGrowth(ServerLevel level) {
            // Reports completion one call after layer 0 has been processed.
            if (currentDepthLayer < 0) return true;

            if (stepDelay > 0) {
                stepDelay--;
                return false;
            }

            // Sets the wait before the next layer, e.g. intensity 6 gives 2 + 1 + 0..1, so 3 or 4
            // ticks.
            stepDelay = 2 + (int)(nodeIntensity * 0.25f) + random.nextInt(2);
            float depthProgress = (float) currentDepthLayer / maxDepth;
            // The pit widens as it rises: with maxWidth 9 and maxDepth 20, layer 20 gives width 1,
            // layer 10 gives 4 and layer 0 gives 9.
            int activeWidthForThisLayer = Math.max(1, (int)(maxWidth * (1.0f - depthProgress)));
            // Ring width is 1 to 3: intensity 1 gives 1, intensity 6 gives 2, and 7.5 or more
            // gives 3.
            int faultWidth = Math.max(1, Math.min(3, (int)(nodeIntensity * 0.4f)));
            int scanRange = activeWidthForThisLayer + faultWidth;

            Set<BlockPos> damagedEdgesThisLayer = new HashSet<>();
            int minWorldHeight = level.getMinBuildHeight();

            for (int dx = -scanRange; dx <= scanRange; dx++) {
                for (int dz = -scanRange; dz <= scanRange; dz++) {
                    double distSq = dx * dx + dz * dz;
                    double dist = Math.sqrt(distSq);

                    double angle = Math.atan2(dz, dx);
                    // The lobes make the edge irregular; the noise stays within about ±0.675, so
                    // the radius runs from about 0.33 to 1.67 times the layer width, and the
                    // random part changes per column and per layer.
                    double edgeNoise = Math.sin(angle * 5.0) * 0.35 + Math.cos(angle * 11.0) * 0.2 + (random.nextFloat() - 0.5) * 0.25;
                    double dynamicRadius = activeWidthForThisLayer * (1.0 + edgeNoise);

                    BlockPos columnPos = centerPos.offset(dx, 0, dz);
                    if (!level.hasChunkAt(columnPos)) continue;

                    int surfaceY = getTrueSurfaceY(level, columnPos.getX(), columnPos.getZ());
                    // Columns whose surface has no support close below are skipped entirely.
                    if (surfaceY == -1) continue;

                    // surfaceY is the free space above the top block, so layer 0 is the top block.
                    BlockPos targetBlockPos = new BlockPos(columnPos.getX(), surfaceY - 1 - currentDepthLayer, columnPos.getZ());
                    // Keeps digging at least six blocks above the world's minimum height.
                    if (targetBlockPos.getY() <= minWorldHeight + 5) continue;

                    BlockState state = level.getBlockState(targetBlockPos);
                    // Besides the filter, a target needs colliding support within eight blocks
                    // below it, so a roof over a deep cave is left in place.
                    if (shouldIgnoreBlock(state) || !isPositionOnSolidGround(level, targetBlockPos)) continue;

                    if (dist <= dynamicRadius) {
                        BLOCK_UPDATE_QUEUE.add(new BlockUpdateTask(levelKey, targetBlockPos, Blocks.AIR.defaultBlockState()));

                        // On the surface layer the three blocks above the top block are cleared as
                        // well.
                        if (currentDepthLayer == 0) {
                            for (int ay = 1; ay <= 3; ay++) {
                                BLOCK_UPDATE_QUEUE.add(new BlockUpdateTask(levelKey, targetBlockPos.above(ay), Blocks.AIR.defaultBlockState()));
                            }
                        }
                    } else if (dist <= (dynamicRadius + faultWidth) && currentDepthLayer <= 1) {
                        long colHash = BlockPos.asLong(columnPos.getX(), 0, columnPos.getZ());

                        // add runs first, so a column is marked even when intensity is 2 or lower;
                        // a column already marked, e.g. at layer 1 and again at layer 0, falls
                        // through to the rubble chance.
                        if (DISPLACED_COLUMNS_HASH.add(colHash) && nodeIntensity > 2.0f) {
                            // Columns with dx > 0 rise by 1 or 2 and all others, including dx ==
                            // 0, sink by 1 or 2.
                            int dy = dx > 0 ? (random.nextBoolean() ? 2 : 1) : (random.nextBoolean() ? -2 : -1);
                            FastTerrainChanger.displaceColumnDirect(level, columnPos.getX(), columnPos.getZ(), surfaceY, dy);
                        } else if (random.nextFloat() < 0.2f) {
                            BlockState rubble = random.nextBoolean() ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.GRAVEL.defaultBlockState();
                            BLOCK_UPDATE_QUEUE.add(new BlockUpdateTask(levelKey, targetBlockPos, rubble));
                        }
                        // Every ring column becomes a landslide candidate, whether it was shifted,
                        // rubbled or left alone.
                        damagedEdgesThisLayer.add(targetBlockPos);
                    }
                }
            }

            if (!damagedEdgesThisLayer.isEmpty()) {
                triggerLandslide(level, damagedEdgesThisLayer, currentDepthLayer);
            }

            sendFissureShake(level);

            // A sound plays on about 12% of steps; layers deeper than 2 sound quieter and lower.
            if (random.nextFloat() < 0.12f) {
                float volume = currentDepthLayer > 2 ? 0.7f : 1.2f;
                float pitch = currentDepthLayer > 2 ? 0.4f : 0.7f;
                level.playSound(null, centerPos, SoundEvents.STONE_HIT, SoundSource.BLOCKS, volume, pitch + random.nextFloat() * 0.2f);
            }

            // Decremented after the work, so layer 0 is carved before the next call sees -1.
            currentDepthLayer--;
            return false;
        }

        /**
         * Distance is horizontal only, because the player's own Y is used; e.g. intensity 2
         * reaches 56 blocks, and strength grows from 0.4 of its value at the deepest layer to full
         * at the surface.
         */
        private void sendFissureShake(ServerLevel level) {
            double range = nodeIntensity * 28.0;
            double rangeSq = range * range;

            for (ServerPlayer player : level.players()) {
                double distSq = player.distanceToSqr(centerPos.getX(), player.getY(), centerPos.getZ());
                if (distSq <= rangeSq) {
                    double decay = 1.0 - (distSq / rangeSq);
                    float depthFactor = 1.0f - ((float) currentDepthLayer / maxDepth);
                    float shakeStrength = (float) (nodeIntensity * decay * 2.0 * (0.4f + (depthFactor * 0.6f)));
                    // stepDelay already holds the delay chosen for this step, so the shake lasts
                    // at least until the next layer, and never less than 10 ticks.
                    int duration = Math.max(10, stepDelay + 5);

                    if (shakeStrength > 0.05f) {
                        Network.sendToPlayer(player, new ClientboundEarthquakePacket(shakeStrength, duration));
                    }
                }
            }
        }

        /**
         * Each edge has a 20% chance; e.g. maxDepth 20 at layer 1 gives 19 / 2 + 1 = 10 choices,
         * so 2 to 11 collapse layers.
         */
        private void triggerLandslide(ServerLevel level, Set<BlockPos> edges, int currentLayer) {
            for (BlockPos edgeBasePos : edges) {
                if (random.nextFloat() < 0.2f) {
                    int collapseLayers = 2 + random.nextInt(Math.max(1, (maxDepth - currentLayer) / 2 + 1));
                    ACTIVE_COLLAPSES.add(new PendingCollapse(levelKey, edgeBasePos, collapseLayers));
                }
            }
        }
    }

    /**
     * Turns the blocks from basePos upward into falling blocks, one position per step, for
     * maxLayers positions.
     */
    private static class PendingCollapse {
        final ResourceKey<Level> levelKey;
        final BlockPos basePos;
        final int maxLayers;
        int currentLayer = 0;
        int delayTicks = 0;
        final java.util.Random random = new java.util.Random();

        public PendingCollapse(ResourceKey<Level> levelKey, BlockPos basePos, int maxLayers) {
            this.levelKey = levelKey;
            this.basePos = basePos;
            this.maxLayers = maxLayers;
            // A start delay of 0 or 1 staggers collapses spawned in the same tick.
            this.delayTicks = random.nextInt(2);
        }

        /**
         * The layer advances and a new 2 to 4 tick delay is set before any check, so a rejected
         * position still uses up a step; true means a falling block was spawned.
         */
        public boolean collapseStep(ServerLevel level) {
            if (isFinished()) return false;

            BlockPos targetPos = basePos.above(currentLayer);
            currentLayer++;
            delayTicks = 2 + random.nextInt(3);

            if (!level.hasChunkAt(targetPos)) return false;
            BlockState state = level.getBlockState(targetPos);

            // Rejects filtered blocks, blocks that cannot be broken (destroy speed at or below
            // zero), blocks with block entities and unsupported blocks.
            if (shouldIgnoreBlock(state)
                    || state.getDestroySpeed(level, targetPos) <= 0.0f
                    || state.hasBlockEntity()
                    || !isPositionOnSolidGround(level, targetPos)) {
                return false;
            }

            // The air write happens here, before the block falls: queued behind fissure digging, it
            // would erase the block once it has landed back in place.
            level.setBlock(targetPos, Blocks.AIR.defaultBlockState(), 50);

            FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, targetPos, state);
            // Adds a small horizontal jitter of ±0.05 with a slight downward push.
            fallingBlock.setDeltaMovement((random.nextDouble() - 0.5) * 0.1, -0.06, (random.nextDouble() - 0.5) * 0.1);
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, targetPos.getX() + 0.5, targetPos.getY() + 0.5, targetPos.getZ() + 0.5, 2, 0.1, 0.1, 0.1, 0.01);

            return true;
        }

        public boolean isFinished() {
            return currentLayer >= maxLayers;
        }
    }

    /**
     * Walks a straight line in a random direction, offset sideways by two summed sine waves, one
     * step per call, spawning a fissure at each step.
     */
    private static class EarthquakeTask {
        final ResourceKey<Level> levelKey;
        final BlockPos epicenter;
        final float intensity;
        final int totalSteps;
        final Vec3 direction;
        final double startX;
        final double startZ;
        BlockPos currentPos;
        int currentStep = 0;

        final double waveSeed;
        final double noiseFrequency;
        final java.util.Random random = new java.util.Random();

        public EarthquakeTask(ResourceKey<Level> levelKey, BlockPos epicenter, float intensity) {
            this.levelKey = levelKey;
            this.epicenter = epicenter;
            this.intensity = intensity;
            // Intensity 0.5 gives 45 steps, 5 gives 225 and 10 gives 425.
            this.totalSteps = 25 + (int) (intensity * 40.0f);

            this.startX = epicenter.getX();
            this.startZ = epicenter.getZ();
            this.currentPos = epicenter;

            double angle = random.nextDouble() * 2 * Math.PI;
            this.direction = new Vec3(Math.cos(angle), 0, Math.sin(angle)).normalize();
            this.waveSeed = random.nextDouble() * 1000.0;
            // Lower intensity gives a higher wave frequency: 0.5 gives 0.10 to 0.12, and 10 gives
            // about 0.062 to 0.082.
            this.noiseFrequency = 0.06 + (1.0 / intensity) * 0.02 + random.nextDouble() * 0.02;
        }

        public boolean tickStep(ServerLevel level) {
            if (currentStep >= totalSteps) return true;

            // Stronger quakes take shorter steps: intensity 5 gives 2.6 blocks and 10 gives 2.0;
            // the clamp keeps intensity too low to reach the 1.0 floor.
            double baseStepLength = Math.max(1.0, 3.2 - intensity * 0.12);
            double progressDist = currentStep * baseStepLength;

            double basePointX = startX + direction.x * progressDist;
            double basePointZ = startZ + direction.z * progressDist;

            // A unit vector perpendicular to the walk in the XZ plane, used to swing the path
            // sideways.
            double orthoX = -direction.z;
            double orthoZ = direction.x;

            // The two waves together move the path at most 7 blocks off the straight line.
            double waveOffset = Math.sin(currentStep * noiseFrequency + waveSeed) * 5.0;
            double microNoise = Math.sin(currentStep * noiseFrequency * 2.5 + waveSeed * 1.5) * 2.0;

            double finalOffset = waveOffset + microNoise;
            int nextX = (int) Math.round(basePointX + orthoX * finalOffset);
            int nextZ = (int) Math.round(basePointZ + orthoZ * finalOffset);

            // An unloaded next column ends the quake at once.
            if (!level.hasChunkAt(new BlockPos(nextX, 0, nextZ))) return true;

            int nextY = level.getHeight(Heightmap.Types.OCEAN_FLOOR, nextX, nextZ);
            this.currentPos = new BlockPos(nextX, nextY, nextZ);

            float progress = (float) currentStep / totalSteps;
            float decay = 1.0f - progress;

            // Size fades along the path: intensity 5 gives width 9 and depth 50 at step 0, and
            // width 4 and depth 25 halfway; depth never drops below 5.
            int targetWidth = Math.max(1, (int) (intensity * 1.8f * decay));
            int targetDepth = Math.max(5, (int) (intensity * 10.0f * decay));
            ACTIVE_FISSURES.add(new FissureNode(levelKey, currentPos, targetWidth, targetDepth, intensity * decay));

            sendLocalShake(level, currentPos, intensity * decay);

            currentStep++;
            return false;
        }

        /**
         * The path is treated as a straight segment from epicenter to current position, ignoring
         * the sine wave; only grounded, non-spectator living entities not rising faster than 0.1
         * are moved.
         */
        public void applyGlobalFissureKnockback(ServerLevel level) {
            double startY = level.getHeight(Heightmap.Types.OCEAN_FLOOR, (int) startX, (int) startZ);

            Vec3 segmentStart = new Vec3(startX, startY, startZ);
            Vec3 segmentEnd = new Vec3(currentPos.getX(), currentPos.getY(), currentPos.getZ());

            // E.g. intensity 5 gives a 26 block reach.
            double waveRadius = (intensity * 4.0) + 6.0;

            AABB broadBox = new AABB(segmentStart, segmentEnd).inflate(waveRadius, 6.0, waveRadius);
            List<Entity> entities = level.getEntitiesOfClass(Entity.class, broadBox);

            long gameTime = level.getGameTime();

            for (Entity entity : entities) {
                if (!entity.isSpectator() && entity instanceof LivingEntity) {
                    if (entity.getDeltaMovement().y > 0.1) continue;
                    // Support is looked for below the block under the entity, so an entity over an
                    // air gap of eight or more blocks is skipped.
                    if (!isPositionOnSolidGround(level, entity.blockPosition().below(1))) continue;

                    Vec3 entityPos = entity.position();
                    double distanceToSegment = getDistanceToSegment(entityPos, segmentStart, segmentEnd);

                    if (distanceToSegment <= waveRadius) {
                        double decay = 1.0 - (distanceToSegment / waveRadius);

                        // The phase comes from game time, so every entity shakes in step.
                        double waveCycle = gameTime * 0.85;
                        double horizontalJitterX = Math.sin(waveCycle) * 0.015 * intensity * decay;
                        double horizontalJitterZ = Math.cos(waveCycle * 1.2) * 0.015 * intensity * decay;
                        // Negative sine values are cut to zero, so the vertical jitter only lifts.
                        double verticalJitter = Math.max(0.0, Math.sin(waveCycle * 2.0) * 0.02 * intensity * decay);

                        // The vector points from the entity to the path, so the slide draws
                        // entities toward the fault line.
                        Vec3 pushDirection = getPushDirectionFromSegment(entityPos, segmentStart, segmentEnd);

                        double slideForce = intensity * 0.012 * decay;

                        Vec3 currentVel = entity.getDeltaMovement();
                        // Only horizontal speed is capped, e.g. 0.55 at intensity 5; vertical
                        // velocity is left as computed.
                        double maxSpeedLimit = 0.35 + intensity * 0.04;

                        double targetVelX = currentVel.x + (pushDirection.x * slideForce) + horizontalJitterX;
                        double targetVelY = currentVel.y + verticalJitter;
                        double targetVelZ = currentVel.z + (pushDirection.z * slideForce) + horizontalJitterZ;

                        double horizontalSpeed = Math.sqrt(targetVelX * targetVelX + targetVelZ * targetVelZ);
                        if (horizontalSpeed > maxSpeedLimit) {
                            double ratio = maxSpeedLimit / horizontalSpeed;
                            targetVelX *= ratio;
                            targetVelZ *= ratio;
                        }

                        entity.setDeltaMovement(targetVelX, targetVelY, targetVelZ);
                        // Marks the entity so the changed velocity is sent to clients.
                        entity.hurtMarked = true;
                    }
                }
            }
        }

        /**
         * Projects p onto the segment with t clamped to 0..1 and measures only horizontal
         * distance; a zero-length segment falls back to full 3D distance.
         */
        private double getDistanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
            Vec3 ab = b.subtract(a);
            Vec3 ap = p.subtract(a);
            double abLenSq = ab.lengthSqr();

            if (abLenSq == 0.0) return p.distanceTo(a);

            double t = Math.max(0.0, Math.min(1.0, ap.dot(ab) / abLenSq));
            Vec3 projection = a.add(ab.scale(t));

            return Math.sqrt((p.x - projection.x) * (p.x - projection.x) + (p.z - projection.z) * (p.z - projection.z));
        }

        private Vec3 getPushDirectionFromSegment(Vec3 p, Vec3 a, Vec3 b) {
            Vec3 ab = b.subtract(a);
            Vec3 ap = p.subtract(a);
            double abLenSq = ab.lengthSqr();

            // A zero-length segment gives a random, mostly horizontal direction with a small
            // upward part.
            if (abLenSq == 0.0) return new Vec3(random.nextDouble() - 0.5, 0.1, random.nextDouble() - 0.5).normalize();

            double t = Math.max(0.0, Math.min(1.0, ap.dot(ab) / abLenSq));
            Vec3 projection = a.add(ab.scale(t));
            Vec3 pushVector = projection.subtract(p);

            if (pushVector.horizontalDistanceSqr() == 0.0) {
                double angle = random.nextDouble() * 2 * Math.PI;
                // cos and sin already give unit horizontal length, so this vector is left
                // unnormalized.
                return new Vec3(Math.cos(angle), 0.1, Math.sin(angle));
            }

            return pushVector.normalize();
        }

        /**
         * Uses full 3D distance to the step point; e.g. intensity 4 next to the point gives
         * strength 9.6 and 140 + 40 = 180 ticks.
         */
        private void sendLocalShake(ServerLevel level, BlockPos pos, float currentIntensity) {
            double range = currentIntensity * 28.0;
            double rangeSq = range * range;

            for (ServerPlayer player : level.players()) {
                double distSq = player.distanceToSqr(pos.getX(), pos.getY(), pos.getZ());
                if (distSq <= rangeSq) {
                    double decay = 1.0 - (distSq / rangeSq);
                    float shakeStrength = (float) (currentIntensity * decay * 2.4);
                    int duration = (int) ((currentIntensity * 35.0f * decay) + (Math.pow(currentIntensity, 1.5) * 5.0 * decay));

                    if (shakeStrength > 0.05f && duration > 0) {
                        Network.sendToPlayer(player, new ClientboundEarthquakePacket(shakeStrength, duration));
                    }
                }
            }
        }
    }
}
