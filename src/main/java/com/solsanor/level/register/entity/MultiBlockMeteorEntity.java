/*
 * Runs a falling meteor from flight to crater. On the server it flies and scorches the ground
 * beneath it; when its leading edge meets a block it fixes an impact centre, hurts living
 * entities, and plans the crater on the common pool from a snapshot of loaded chunks and its
 * cached shape. The plan returns on the server thread, throws debris, and is written chunk by
 * chunk under a time budget; then planned mobs spawn and an optional gravity field pulls entities
 * until the entity discards itself. The synced stage steers both sides, with the client drawing
 * flight and shockwave particles, and the static ACTIVE_PLACEMENTS count holds flights back while
 * placements run.
 */
package com.solsanor.level.register.entity;

import it.unimi.dsi.fastutil.shorts.ShortArraySet;
import it.unimi.dsi.fastutil.shorts.ShortSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MultiBlockMeteorEntity extends Entity {
    /**
     * Holds the MeteorStage ordinal; getMeteorStage indexes MeteorStage.values() with it, and
     * clients react when it turns to CALCULATING.
     */
    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.defineId(MultiBlockMeteorEntity.class, EntityDataSerializers.INT);
    /**
     * Radius in blocks, default 5 and kept at 1 or more by setMeteorRadius; it sets the hitbox (a
     * cube twice as wide), the shape, the crater size and the damage range.
     */
    private static final EntityDataAccessor<Integer> DATA_RADIUS =
            SynchedEntityData.defineId(MultiBlockMeteorEntity.class, EntityDataSerializers.INT);
    /**
     * In this class pitch and yaw are read only when saving; the flight itself follows the
     * velocity that setMeteorAngles derives from them.
     */
    private static final EntityDataAccessor<Float> DATA_ROT_PITCH =
            SynchedEntityData.defineId(MultiBlockMeteorEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ROT_YAW =
            SynchedEntityData.defineId(MultiBlockMeteorEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Zero means no gravity field; after a plan is applied, a meteor of radius over 12 gets 0.08
     * to 0.20 with a 40% chance, and DONE then lasts up to MAX_GRAVITY_TICKS instead of one tick.
     */
    private static final EntityDataAccessor<Float> DATA_GRAVITY_STRENGTH =
            SynchedEntityData.defineId(MultiBlockMeteorEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Caps how many falling-block entities one impact plans; once the list holds 60, further
     * candidate blocks are simply cleared to air.
     */
    private static final int MAX_LAUNCHED_DEBRIS = 60;
    /**
     * When ACTIVE_PLACEMENTS reaches this, flying meteors leave their normal flight and cannot
     * strike until a placement finishes.
     */
    private static final int MAX_CONCURRENT_METEORS = 3;
    /**
     * Shared by every meteor in the JVM. It goes up when a placement plan is applied and down when
     * placement ends (processPlacementPipeline) or the placing meteor is removed or unloaded
     * (onRemovedFromLevel). While it is at MAX_CONCURRENT_METEORS, flying meteors only sink slowly.
     */
    private static final AtomicInteger ACTIVE_PLACEMENTS = new AtomicInteger(0);

    /**
     * Both the saved stage and the synced value are ordinals, so reordering these constants
     * changes how saved meteors load; the normal path runs FLYING, CALCULATING, PLACEMENT,
     * ORBITING, DONE, with CALCULATING lasting until the async plan is applied.
     */
    public enum MeteorStage { FLYING, CALCULATING, PLACEMENT, ORBITING, DONE }

    /**
     * One planned block change, with relativePos counted from impactCenter; lists are sorted by
     * priority ascending before placement, priority 2 or more is written even where the world now
     * holds air, and the NBT carries only a chest's loot table id and seed.
     */
    public record BlockMutation(BlockPos relativePos, BlockState targetState, int priority, @Nullable CompoundTag blockEntityNbt) {
        public BlockMutation(BlockPos relativePos, BlockState targetState, int priority) {
            this(relativePos, targetState, priority, null);
        }
    }

    /**
     * spawnPos here is an absolute world position, unlike BlockMutation, and velocity is the
     * falling block's starting motion.
     */
    public record DebrisLaunchParams(BlockPos spawnPos, BlockState state, Vec3 velocity) {}
    /**
     * spawnPos is absolute and already limited to the build height when the plan is made.
     */
    public record MobSpawnParams(BlockPos spawnPos, EntityType<?> type) {}
    /**
     * Null until impact, and saved with the meteor from then on. applyGravityField returns early
     * while it is null.
     */
    private BlockPos impactCenter = null;
    /**
     * Cursor into orderedChunks and into the current chunk's list; it persists between ticks, so a
     * placement cut off by the time budget resumes at the next unwritten mutation.
     */
    private int currentChunkIndex = 0;
    private int mutationIndexInChunk = 0;
    /**
     * Counts flight ticks in which the meteor moved much less than its velocity asked for;
     * handleFlightPhysics treats such a tick as a hit.
     */
    private int stuckTicks = 0;
    /**
     * Plan from the async step, keyed by the chunk that holds each absolute position; set on the
     * server thread when the plan is applied and dropped when placement ends.
     */
    private Map<ChunkPos, List<BlockMutation>> groupedMutations = null;
    /**
     * Order in which processPlacementPipeline walks the chunks of groupedMutations.
     */
    private List<ChunkPos> orderedChunks = new ArrayList<>();
    /**
     * Zombies planned in a cave, spawned and cleared in the single ORBITING tick.
     */
    private List<MobSpawnParams> plannedMobSpawns = new ArrayList<>();

    /**
     * Counts DONE ticks with an active gravity field; it is saved with the field, so the 6000-tick
     * limit carries over reloads.
     */
    private int gravityFieldTicks = 0;
    private static final int MAX_GRAVITY_TICKS = 6000;

    /**
     * Shape of the meteor as block offsets from its centre, built lazily by getMeteorBlocks;
     * cleared whenever the radius changes.
     */
    private Map<BlockPos, BlockState> cachedMeteorBlocks = null;
    /**
     * Mass factor from the last shape build, read through getCalculatedMassFactor to scale speed.
     */
    private double calculatedMass = 1.0;

    /**
     * Weights add up to 100, so each is a percentage: quartz 40, gold 35, magma 20, ancient debris
     * 5; used for the ore shell of a type-0 cave.
     */
    private static final SimpleWeightedRandomList<BlockState> ORE_WEIGHT_LIST = SimpleWeightedRandomList.<BlockState>builder()
            .add(Blocks.NETHER_QUARTZ_ORE.defaultBlockState(), 40)
            .add(Blocks.NETHER_GOLD_ORE.defaultBlockState(), 35)
            .add(Blocks.ANCIENT_DEBRIS.defaultBlockState(), 5)
            .add(Blocks.MAGMA_BLOCK.defaultBlockState(), 20)
            .build();

    private static final SimpleWeightedRandomList<EntityType<?>> MOB_WEIGHT_LIST = SimpleWeightedRandomList.<EntityType<?>>builder()
            .add(EntityType.ZOMBIFIED_PIGLIN, 50)
            .add(EntityType.MAGMA_CUBE, 35)
            .add(EntityType.GHAST, 5)
            .add(EntityType.PIGLIN_BRUTE, 10)
            .build();

    /**
     * Chest loot tables, one picked uniformly for each chest the plan places.
     */
    private static final List<ResourceLocation> LOOT_TABLES = new ArrayList<>();

    static {
        LOOT_TABLES.add(ResourceLocation.fromNamespaceAndPath("minecraft", "chests/nether_bridge"));
        LOOT_TABLES.add(ResourceLocation.fromNamespaceAndPath("minecraft", "chests/bastion_treasure"));
        LOOT_TABLES.add(ResourceLocation.fromNamespaceAndPath("minecraft", "chests/ruined_portal"));
    }

    public MultiBlockMeteorEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults give radius 5 and a 45° dive: pitch -45 and yaw 45 produce a velocity with
        // negative y in setMeteorAngles.
        builder.define(DATA_RADIUS, 5);
        builder.define(DATA_STAGE, MeteorStage.FLYING.ordinal());
        builder.define(DATA_ROT_PITCH, -45.0F);
        builder.define(DATA_ROT_YAW, 45.0F);
        builder.define(DATA_GRAVITY_STRENGTH, 0.0F);
    }

    /**
     * Turns pitch and yaw in degrees into a velocity whose length is baseSpeed times sqrt(mass)
     * clamped to 0.75..1.6; for mass 1.44 and base 1.25 that is 1.25 × 1.2 = 1.5 blocks per tick.
     * The mass comes from the shape at the current radius, so the radius should be set first.
     */
    public void setMeteorAngles(float pitch, float yaw, double baseSpeed) {
        this.entityData.set(DATA_ROT_PITCH, pitch);
        this.entityData.set(DATA_ROT_YAW, yaw);

        double massModifier = Math.sqrt(getCalculatedMassFactor());
        double finalSpeed = baseSpeed * Mth.clamp(massModifier, 0.75, 1.6);

        float pRad = pitch * Mth.DEG_TO_RAD;
        // Yaw is negated so that, with pitch -45, yaw 45 and speed 1, the velocity is x -0.5, y
        // -0.71, z 0.5; yaw 0 heads along +z.
        float yRad = -yaw * Mth.DEG_TO_RAD;

        double xSpeed = Mth.cos(pRad) * Mth.sin(yRad) * finalSpeed;
        double ySpeed = Mth.sin(pRad) * finalSpeed;
        double zSpeed = Mth.cos(pRad) * Mth.cos(yRad) * finalSpeed;

        this.setDeltaMovement(new Vec3(xSpeed, ySpeed, zSpeed));
    }

    /**
     * Radius 0 or below becomes 1. The cache is cleared before invalidateAndCalculateMass, which
     * rebuilds the shape and mass only when the cache is empty, and refreshDimensions then picks
     * up the new hitbox.
     */
    public void setMeteorRadius(int radius) {
        int clampedRadius = Math.max(1, radius);
        this.entityData.set(DATA_RADIUS, clampedRadius);
        this.cachedMeteorBlocks = null;
        invalidateAndCalculateMass();
        this.refreshDimensions();
    }

    public int getMeteorRadius() {
        return this.entityData.get(DATA_RADIUS);
    }

    public MeteorStage getMeteorStage() {
        return MeteorStage.values()[this.entityData.get(DATA_STAGE)];
    }

    private void setMeteorStage(MeteorStage stage) {
        this.entityData.set(DATA_STAGE, stage.ordinal());
    }

    @Override
    public @NotNull EntityDimensions getDimensions(@NotNull Pose pose) {
        // Radius 5 gives a 10 by 10 box, matching the diameter of the shape before noise.
        float size = this.getMeteorRadius() * 2.0F;
        return EntityDimensions.scalable(size, size);
    }

    /**
     * Can be targeted only while flying; from impact on the meteor is also invisible.
     */
    @Override
    public boolean isPickable() {
        return this.getMeteorStage() == MeteorStage.FLYING;
    }
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void onSyncedDataUpdated(@NotNull EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_RADIUS.equals(key)) {
            this.cachedMeteorBlocks = null;
            this.refreshDimensions();
        }
        if (DATA_STAGE.equals(key) && getMeteorStage() == MeteorStage.CALCULATING && level().isClientSide) {
            spawnImpactShockwaveParticles();
        }
    }

    @Override
    public void tick() {
        super.tick();
        switch (getMeteorStage()) {
            case FLYING -> {
                if (this.level().isClientSide) {
                    spawnFlyingParticles();
                } else {
                    // While too many placements run, the meteor sinks 0.02 blocks per tick and
                    // skips handleFlightPhysics, so no collision check can start another impact.
                    if (ACTIVE_PLACEMENTS.get() >= MAX_CONCURRENT_METEORS) {
                        this.setDeltaMovement(new Vec3(0, -0.02, 0));
                        this.move(MoverType.SELF, this.getDeltaMovement());
                        return;
                    }
                    handleFlightPhysics();
                }
            }
            case PLACEMENT -> {
                if (!this.level().isClientSide) processPlacementPipeline();
            }
            case ORBITING -> {
                if (!this.level().isClientSide) handleOrbitTicks();
            }
            case DONE -> {
                // With a gravity field the meteor stays DONE for MAX_GRAVITY_TICKS, 6000 ticks;
                // without one the server discards it on the first DONE tick.
                float gs = this.entityData.get(DATA_GRAVITY_STRENGTH);
                if (gs > 0 && !this.level().isClientSide) {
                    applyGravityField();
                    gravityFieldTicks++;
                    if (gravityFieldTicks >= MAX_GRAVITY_TICKS) this.discard();
                } else if (!this.level().isClientSide) {
                    this.discard();
                }
            }
        }
    }
    /**
     * Steps one tick of flight and starts the impact on any of three tests: the ray from the
     * leading edge of the shell hits a collider, the padded box swept by this tick's motion
     * touches a suffocating block, or the move covers less than the velocity asked for.
     */
    private void handleFlightPhysics() {
        Vec3 motion = this.getDeltaMovement();
        // A near-still meteor (speed below about 0.032) is relaunched at the default dive with
        // base speed 1.25, so normalize() below gets a usable direction.
        if (motion.lengthSqr() < 0.001) {
            setMeteorAngles(-45, 45, 1.25);
            motion = this.getDeltaMovement();
        }

        Vec3 currentPos = this.position();
        Level world = this.level();
        double radius = this.getMeteorRadius();

        Vec3 moveDir = motion.normalize();

        // The ray starts 0.85 of the radius ahead of the centre, e.g. 4.25 blocks for radius 5,
        // and spans one tick of motion, so it tests where the front of the rock goes next.
        Vec3 shellFrontPos = currentPos.add(moveDir.scale(radius * 0.85));
        Vec3 shellNextPos = shellFrontPos.add(motion);

        if (!world.isClientSide) {
            // The ground ahead is scorched before the collision tests, so this also happens on the
            // tick of impact.
            executePreImpactThermalScan(world, currentPos, moveDir, radius);
        }

        BlockHitResult shellHit = world.clip(new ClipContext(
                shellFrontPos, shellNextPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        // Before impact the centre is pulled back 0.30 of the radius from the hit point (1.5
        // blocks for radius 5), and initiateImpactSequence takes its block position as the impact
        // centre.
        if (shellHit.getType() == HitResult.Type.BLOCK) {
            // Carcasa a lovit un bloc: impactul se produce acum
            this.setPos(shellHit.getLocation().subtract(moveDir.scale(radius * 0.30)));
            initiateImpactSequence();
            return;
        }

        // Half-width is 0.85 of the radius, 4.25 for radius 5, with 0.5 as a floor; expandTowards
        // stretches the box over the coming move.
        double colRadius = Math.max(0.5, radius * 0.85);
        AABB collisionBox = new AABB(
                this.getX() - colRadius, this.getY() - colRadius, this.getZ() - colRadius,
                this.getX() + colRadius, this.getY() + colRadius, this.getZ() + colRadius
        ).expandTowards(motion);

        if (world.collidesWithSuffocatingBlock(this, collisionBox)) {
            initiateImpactSequence();
            return;
        }

        // move() may stop short against blocks; comparing squared lengths, moving less than 60% of
        // the squared step (about 77% of the distance) counts as stuck, and with the threshold of
        // 1 a single such tick starts the impact.
        Vec3 lastPos = this.position();
        this.move(MoverType.SELF, motion);
        Vec3 movedOffset = this.position().subtract(lastPos);

        if (motion.lengthSqr() > 0.001) {
            if (movedOffset.lengthSqr() < motion.lengthSqr() * 0.60) {
                stuckTicks++;
                if (stuckTicks >= 1) {
                    stuckTicks = 0;
                    initiateImpactSequence();
                }
            } else {
                stuckTicks = Math.max(0, stuckTicks - 1);
            }
        }
    }

    /**
     * Burns the ground in a disc under the meteor while it flies. The disc has radius ceil(0.8 ×
     * radius), is shifted 0.3 of the radius forward only when descending, and each column is tried
     * with a 45% chance; at most radius × 6 surface blocks change per tick (30 for radius 5),
     * fires not counted.
     */
    private void executePreImpactThermalScan(Level world, Vec3 currentPos, Vec3 moveDir, double radius) {
        if (!(world instanceof ServerLevel serverLevel)) return;

        double scanRadius = radius * 0.80;
        Vec3 center = currentPos.add(moveDir.y < 0 ? moveDir.scale(radius * 0.30) : Vec3.ZERO);

        RandomSource rand = serverLevel.getRandom();
        BlockPos.MutableBlockPos mPos = new BlockPos.MutableBlockPos();
        int cx = Mth.floor(center.x), cz = Mth.floor(center.z), r = Mth.ceil(scanRadius);

        int maxMutations = (int) (radius * 6);

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (maxMutations <= 0) return;
                if (dx * dx + dz * dz > r * r) continue;
                if (rand.nextFloat() > 0.55f) continue;

                int surfaceY = -1;
                // Walks down from the meteor's own height to the first non-air block that renders
                // solid, giving up at the world bottom or at an unloaded chunk, so the scan reads
                // only loaded chunks.
                for (int y = Mth.floor(currentPos.y); y >= world.getMinBuildHeight(); y--) {
                    mPos.set(cx + dx, y, cz + dz);
                    if (!serverLevel.isInWorldBounds(mPos) || !serverLevel.hasChunkAt(mPos)) break;
                    BlockState s = serverLevel.getBlockState(mPos);
                    if (!s.isAir() && s.isSolidRender(serverLevel, mPos)) {
                        surfaceY = y;
                        break;
                    }
                }

                // -1 marks a column with no surface found.
                if (surfaceY >= 0) {
                    mPos.set(cx + dx, surfaceY, cz + dz);
                    BlockState state = serverLevel.getBlockState(mPos);
                    // Leaves, snow and ice turn to air; wood, grass and dirt turn to magma (35%)
                    // or coarse dirt with a 30% chance of fire above; sand and gravel turn to
                    // glass (40%) or blackstone; other blocks are left and cost nothing from the
                    // budget.
                    if (state.is(BlockTags.LEAVES)) {
                        serverLevel.setBlock(mPos, Blocks.AIR.defaultBlockState(), 35);
                        maxMutations--;
                    } else if (state.is(BlockTags.LOGS) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT)) {
                        serverLevel.setBlock(mPos, rand.nextFloat() < 0.35f ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState(), 35);
                        maxMutations--;

                        BlockPos above = mPos.above();
                        if (serverLevel.getBlockState(above).isAir() && rand.nextFloat() < 0.30f) {
                            serverLevel.setBlock(above, Blocks.FIRE.defaultBlockState(), 35);
                        }
                    } else if (state.is(Blocks.SAND) || state.is(Blocks.GRAVEL)) {
                        serverLevel.setBlock(mPos, rand.nextFloat() < 0.40f ? Blocks.GLASS.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(), 35);
                        maxMutations--;
                    } else if (state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.ICE)) {
                        serverLevel.setBlock(mPos, Blocks.AIR.defaultBlockState(), 35);
                        maxMutations--;
                    }
                }
            }
        }
    }
    private void spawnFlyingParticles() {
        // Client-side trail: does nothing with no player within 128 blocks or below speed 0.05,
        // and otherwise draws flames and smoke at up to three points along the last tick's path,
        // so fast meteors leave no gaps.
        Level world = level();
        RandomSource rand = world.getRandom();
        double radius = getMeteorRadius();
        Player player = world.getNearestPlayer(this, 128.0);
        if (player == null) return;

        Vec3 motion = getDeltaMovement();
        double speed = motion.length();
        if (speed < 0.05) return;

        Vec3 jetDir = motion.normalize().scale(-1);
        // For radius 5 the density is 27, giving 9 flame and 13 smoke particles per step; steps is
        // speed × 2.5 clamped to 1..3, so speed 1.25 gives 3 steps.
        int particleDensity = Math.min(12 + (int)(radius * 3), 50);
        int steps = Math.min(Math.max(1, (int)(speed * 2.5)), 3);

        for (int step = 0; step < steps; step++) {
            double partial = (double) step / steps;
            double px = getX() - motion.x * partial;
            double py = getY() - motion.y * partial;
            double pz = getZ() - motion.z * partial;

            // Flacără internă puternică și dinamică
            for (int i = 0; i < particleDensity / 3; i++) {
                // Flames sit within 0.4 of the radius of the path point and shoot backwards at 80%
                // to 140% of the flight speed with a little random spread.
                double spread = radius * 0.40;
                double offsetX = (rand.nextDouble() - 0.5) * spread;
                double offsetY = (rand.nextDouble() - 0.5) * spread;
                double offsetZ = (rand.nextDouble() - 0.5) * spread;

                double jetVelocity = speed * (0.80 + rand.nextDouble() * 0.60);
                double vx = jetDir.x * jetVelocity + (rand.nextDouble() - 0.5) * 0.1;
                double vy = jetDir.y * jetVelocity + (rand.nextDouble() - 0.5) * 0.1;
                double vz = jetDir.z * jetVelocity + (rand.nextDouble() - 0.5) * 0.1;

                world.addParticle(ParticleTypes.FLAME, px + offsetX, py + offsetY, pz + offsetZ, vx, vy, vz);

                if (rand.nextFloat() < 0.12f) {
                    world.addParticle(ParticleTypes.LAVA, px + offsetX, py + offsetY, pz + offsetZ,
                            vx * 0.5, vy * 0.5, vz * 0.5);
                }
            }

            // Coadă de fum dinamică, care pare să fie lăsată în urmă
            for (int i = 0; i < particleDensity / 2; i++) {
                // Smoke lies up to speed × 2.5 + radius behind the path point, and its sideways
                // scatter grows with that distance, widening the trail; each puff also rises
                // slightly.
                double distanceBehind = rand.nextDouble() * (speed * 2.5 + radius);
                double expansionFactor = 0.30 + (distanceBehind * 0.50);
                double sx = px + jetDir.x * distanceBehind + (rand.nextDouble() - 0.5) * radius * expansionFactor;
                double sy = py + jetDir.y * distanceBehind + (rand.nextDouble() - 0.5) * radius * expansionFactor;
                double sz = pz + jetDir.z * distanceBehind + (rand.nextDouble() - 0.5) * radius * expansionFactor;

                double smokeJetSpeed = speed * 0.30;
                double vx = jetDir.x * smokeJetSpeed + (rand.nextDouble() - 0.5) * 0.20;
                double vy = jetDir.y * smokeJetSpeed + 0.05 + rand.nextDouble() * 0.10;
                double vz = jetDir.z * smokeJetSpeed + (rand.nextDouble() - 0.5) * 0.20;

                if (rand.nextFloat() < 0.35f) {
                    world.addParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, sx, sy, sz, vx * 0.2, vy, vz * 0.2);
                } else {
                    world.addParticle(ParticleTypes.LARGE_SMOKE, sx, sy, sz, vx, vy, vz);
                }
            }
        }
    }

    /**
     * Client-side burst at impact, spread over three radii around the meteor; radius 5 gives 150
     * smoke puffs (cap 150) and 100 flames (cap 120), both flung outward at speeds that grow with
     * the radius.
     */
    private void spawnImpactShockwaveParticles() {
        Level world = level();
        RandomSource rand = world.getRandom();
        double radius = getMeteorRadius();
        double baseRadius = radius * 3.0;

        int smokeCount = Math.min((int) (radius * 30), 150);
        int flameCount = Math.min((int) (radius * 20), 120);

        for (int i = 0; i < smokeCount; i++) {
            double angle = rand.nextDouble() * Math.PI * 2;
            double speed = (0.5 + rand.nextDouble() * 1.2) * (radius * 0.45);
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            double vy = 0.1 + rand.nextDouble() * 0.4;

            double px = getX() + Math.cos(angle) * (rand.nextDouble() * baseRadius);
            double py = getY() + (rand.nextDouble() - 0.2) * 2.0;
            double pz = getZ() + Math.sin(angle) * (rand.nextDouble() * baseRadius);

            world.addParticle(ParticleTypes.LARGE_SMOKE, px, py, pz, vx, vy, vz);
        }

        for (int i = 0; i < flameCount; i++) {
            double angle = rand.nextDouble() * Math.PI * 2;
            double speed = (0.6 + rand.nextDouble() * 1.5) * (radius * 0.50);

            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            double vy = 0.3 + rand.nextDouble() * 0.8;

            double px = getX() + (rand.nextDouble() - 0.5) * baseRadius;
            double py = getY() + rand.nextDouble() * 4.0;
            double pz = getZ() + (rand.nextDouble() - 0.5) * baseRadius;

            world.addParticle(ParticleTypes.FLAME, px, py, pz, vx, vy, vz);
        }
    }
    /**
     * Starts the impact on the server: marks the meteor CALCULATING and invisible, settles the
     * impact centre on the surface below, plays sounds, deals damage, then plans the crater on the
     * common pool and applies the plan on the server thread, which moves the stage to PLACEMENT.
     */
    private void initiateImpactSequence() {
        // The stage changes first, so tick() stops flying this meteor and clients play the
        // shockwave.
        this.setMeteorStage(MeteorStage.CALCULATING);
        this.setInvisible(true);
        this.impactCenter = this.blockPosition().immutable();

        Level world = this.level();
        if (!world.isClientSide) {
            BlockPos.MutableBlockPos mPos = impactCenter.mutable();
            int surfaceY = impactCenter.getY();
            // Walks down to the first non-air block with air above it and lowers the centre there;
            // if none is found, the centre stays at the meteor's block.
            for (int y = impactCenter.getY(); y >= world.getMinBuildHeight(); y--) {
                mPos.setY(y);
                BlockState state = world.getBlockState(mPos);
                BlockState above = world.getBlockState(mPos.above());
                if (!state.isAir() && above.isAir()) {
                    surfaceY = y;
                    break;
                }
            }
            if (surfaceY < impactCenter.getY()) {
                this.impactCenter = new BlockPos(impactCenter.getX(), surfaceY, impactCenter.getZ()).immutable();
            }
        }

        int radius = getMeteorRadius();
        // Everything the impact touches lies within six radii of the centre, 30 blocks for radius
        // 5, so the plan loops over a 61-block cube (about 227,000 positions).
        final int maxEffectRadius = radius * 6;

        world.playSound(null, impactCenter, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 12.0F, 0.4F);
        world.playSound(null, impactCenter, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 6.0F, 0.5F);

        executeDynamicImpactDamage(world, radius, maxEffectRadius);

        // Shifting by 4 turns block x and z into chunk coordinates; only chunks already loaded are
        // collected, and the plan reads every position in an unloaded chunk as air.
        int minCX = (this.impactCenter.getX() - maxEffectRadius) >> 4;
        int maxCX = (this.impactCenter.getX() + maxEffectRadius) >> 4;
        int minCZ = (this.impactCenter.getZ() - maxEffectRadius) >> 4;
        int maxCZ = (this.impactCenter.getZ() + maxEffectRadius) >> 4;

        int worldMinY = world.getMinBuildHeight();
        int worldMaxY = world.getMaxBuildHeight();
        // The cast holds because this method is reached only from the server branch of tick().
        ServerLevel serverWorld = (ServerLevel) world;
        HashMap<Long, LevelChunk> affectedChunks = new HashMap<>();
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                LevelChunk chunk = serverWorld.getChunkSource().getChunk(cx, cz, false);
                if (chunk != null) affectedChunks.put(ChunkPos.asLong(cx, cz), chunk);
            }
        }

        // The shape is fetched here on the server thread, so the worker task only reads the map.
        Map<BlockPos, BlockState> meteorBlocksSnapshot = this.getMeteorBlocks();

        CompletableFuture.supplyAsync(() -> {
            Map<Long, BlockMutation> mutations = new HashMap<>(4096);
            List<DebrisLaunchParams> debrisList = new ArrayList<>();
            List<MobSpawnParams> mobSpawnList = new ArrayList<>();
            Set<BlockPos> debrisPositions = new HashSet<>();
            // Rolls in the worker use their own source seeded with the entity id, not the level's
            // random.
            RandomSource rand = RandomSource.create(this.getId());

            // Radius 3 or more gets chests and a lava lake.
            final boolean isLargeMeteor = radius >= 3;

            // Parametrii geometrici ai craterului
            double craterRadius = radius * 2.8;
            // For radius 5 the bowl reaches 14 blocks out and 8 deep, the raised lip extends to
            // 18.9 blocks, and the lava lake covers the inner 7.7 blocks.
            double maxCraterDepth = radius * 1.6;
            double lipRadius = craterRadius * 1.35;

            // Raza lacului de lavă din centrul craterului
            double lavaLakeRadius = craterRadius * 0.55;
            // The shape is buried this far below the centre: -(int)(8 × 0.65) = -5 for radius 5,
            // so a shape block at offset (0,0,0) is planned at relative y -5.
            int meteorYOffset = -(int)(maxCraterDepth * 0.65);

            Set<BlockPos> fixedPositions = new HashSet<>();
            Set<BlockPos> chestPositions = new HashSet<>();
            if (isLargeMeteor) {
                // One or two chest spots in shape-local offsets, with x and z within half a radius
                // of the axis and y from 0 down to 1 - radius; a spot becomes a chest only if the
                // shape has a block there.
                int chestCount = 1 + rand.nextInt(2);
                for (int i = 0; i < chestCount; i++) {
                    chestPositions.add(new BlockPos((int)((rand.nextDouble() - 0.5) * radius), -rand.nextInt(radius), (int)((rand.nextDouble() - 0.5) * radius)));
                }
            }
            // The map is keyed by the packed relative position, so when two rules below fire on
            // one spot the later put wins.
            for (int x = -maxEffectRadius; x <= maxEffectRadius; x++) {
                for (int y = -maxEffectRadius; y <= maxEffectRadius; y++) {
                    for (int z = -maxEffectRadius; z <= maxEffectRadius; z++) {
                        BlockPos rPos = new BlockPos(x, y, z);
                        long longKey = BlockPos.asLong(x, y, z);
                        BlockPos meteorLocalPos = new BlockPos(x, y - meteorYOffset, z);
                        // Shape blocks come first and take the spot outright with priority 3; they
                        // are also recorded in fixedPositions, so the cave pass cannot carve them.
                        if (meteorBlocksSnapshot.containsKey(meteorLocalPos)) {
                            fixedPositions.add(rPos);
                            if (isLargeMeteor && chestPositions.contains(meteorLocalPos)) {
                                CompoundTag tag = new CompoundTag();
                                tag.putString("LootTable", LOOT_TABLES.get(rand.nextInt(LOOT_TABLES.size())).toString());
                                tag.putLong("LootTableSeed", rand.nextLong());
                                mutations.put(longKey, new BlockMutation(rPos, Blocks.CHEST.defaultBlockState(), 3, tag));
                            } else {
                                mutations.put(longKey, new BlockMutation(rPos, meteorBlocksSnapshot.get(meteorLocalPos), 3));
                            }
                            continue;
                        }

                        double horDist = Math.sqrt(x * x + z * z);
                        int absX = impactCenter.getX() + x;
                        int absY = impactCenter.getY() + y;
                        int absZ = impactCenter.getZ() + z;

                        // The world state is read from the snapshot's chunk sections; positions
                        // outside the build height or in unloaded chunks count as air, and bedrock
                        // gets no mutation at all.
                        BlockState originalState = Blocks.AIR.defaultBlockState();
                        if (absY >= worldMinY && absY < worldMaxY) {
                            LevelChunk chunk = affectedChunks.get(ChunkPos.asLong(absX >> 4, absZ >> 4));
                            if (chunk != null) {
                                int si = chunk.getSectionIndex(absY);
                                if (si >= 0 && si < chunk.getSections().length) {
                                    LevelChunkSection section = chunk.getSection(si);
                                    if (section != null) originalState = section.getBlockState(absX & 15, absY & 15, absZ & 15);
                                }
                            }
                        }

                        if (originalState.is(Blocks.BEDROCK)) continue;

                        if (horDist <= craterRadius) {
                            // The bowl floor is a paraboloid: it lies at -maxCraterDepth under the
                            // centre and rises to 0 at the rim; for radius 5, at 7 blocks out it
                            // is (0.25 - 1) × 8 = -6.
                            double craterBoundaryY = (Math.pow(horDist / craterRadius, 2.0) - 1.0) * maxCraterDepth;

                            if (y >= craterBoundaryY) {
                                // Everything at or above the floor inside the bowl is hollowed
                                // out; thickness is the height above the floor, and for large
                                // meteors a layer up to 1.5 blocks thick within the lake radius
                                // and at y -2 or lower becomes lava instead.
                                double thickness = y - craterBoundaryY;

                                // Lac de lavă pe fundul craterului, doar pentru meteoriții mari
                                if (isLargeMeteor && horDist <= lavaLakeRadius && !originalState.isAir() && y <= -2 && thickness >= 0 && thickness <= 1.5) {
                                    mutations.put(longKey, new BlockMutation(rPos, Blocks.LAVA.defaultBlockState(), 1));
                                } else {
                                    if (!originalState.isAir()) {
                                        // Within three blocks above the floor, 5% of
                                        // solid-rendering blocks become flying debris until the
                                        // list holds MAX_LAUNCHED_DEBRIS; their spots get no air
                                        // mutation, because applying the plan removes them when it
                                        // spawns the falling block.
                                        if (y <= craterBoundaryY + 3.0 && debrisList.size() < MAX_LAUNCHED_DEBRIS && rand.nextFloat() < 0.05f && originalState.isSolidRender(null, BlockPos.ZERO)) {
                                            // The throw is horizontal and away from the centre
                                            // column; on the x or z axis a random offset from -0.5
                                            // to 0.5 replaces the zero coordinate so the vector
                                            // can be normalised.
                                            double dx = (x == 0 ? rand.nextDouble() - 0.5 : x), dz = (z == 0 ? rand.nextDouble() - 0.5 : z);
                                            Vec3 dir = new Vec3(dx, 0, dz).normalize();

                                            // Forțele de aruncare dinamice pentru a propulsa resturile convingător
                                            double forceFactor = 1.0 - (horDist / craterRadius);
                                            // forceFactor is 1 at the centre and 0 at the rim, so
                                            // horizontal speed is scaled by 1 to 2.5 and the
                                            // upward speed of 1.3 to 2.8 by 0.7 to 1.9; a block
                                            // near the centre may leave at over 5 blocks per tick
                                            // upward.
                                            Vec3 vel = new Vec3(dir.x * (0.5 + rand.nextDouble() * 0.8) * (1.0 + forceFactor * 1.5),
                                                    (1.30 + rand.nextDouble() * 1.5) * (0.7 + forceFactor * 1.2),
                                                    dir.z * (0.5 + rand.nextDouble() * 0.8) * (1.0 + forceFactor * 1.5));
                                            debrisList.add(new DebrisLaunchParams(new BlockPos(absX, absY, absZ), originalState, vel));
                                            debrisPositions.add(rPos);
                                        }
                                        if (!debrisPositions.contains(rPos)) {
                                            mutations.put(longKey, new BlockMutation(rPos, Blocks.AIR.defaultBlockState(), 1));
                                        }
                                    }
                                }
                                continue;
                            } else if (y >= craterBoundaryY - 4.0) {
                                if (originalState.isAir()) continue;
                                double angle = Math.atan2(z, x);
                                // |sin(5θ + noise)| < 0.18 picks thin bands near 10 radial lines,
                                // bent by combinedNoiseSq; within 2 blocks under the floor these
                                // cracks fill with lava (40%) or magma.
                                boolean isCrackLine = Math.abs(Math.sin(angle * 5.0 + combinedNoiseSq(x, y, z) * 2.0)) < 0.18;
                                if (isCrackLine && y >= craterBoundaryY - 2.0) {
                                    mutations.put(longKey, new BlockMutation(rPos, rand.nextFloat() < 0.40f ? Blocks.LAVA.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState(), 3));
                                } else {
                                    // Off the cracks, sand turns to glass; stone turns to obsidian
                                    // 35%, gilded blackstone 40% or blackstone 25%; anything else
                                    // turns to magma 60% or blackstone.
                                    float transRoll = rand.nextFloat();
                                    if (originalState.is(BlockTags.SAND)) mutations.put(longKey, new BlockMutation(rPos, Blocks.GLASS.defaultBlockState(), 3));
                                    else if (originalState.is(BlockTags.BASE_STONE_OVERWORLD) || originalState.is(Blocks.STONE) || originalState.is(Blocks.DEEPSLATE)) {
                                        mutations.put(longKey, new BlockMutation(rPos, transRoll < 0.35f ? Blocks.OBSIDIAN.defaultBlockState() : (transRoll < 0.75f ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState()), 3));
                                    } else {
                                        mutations.put(longKey, new BlockMutation(rPos, transRoll < 0.60f ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(), 3));
                                    }
                                }
                            }
                        }

                        // The lip ring builds a raised rim whose inner and outer edges wobble by
                        // up to 23% with angle, in six broad lobes plus eighteen small ones.
                        if (horDist > craterRadius && horDist <= lipRadius) {
                            double angle = Math.atan2(z, x);
                            double lipNoise = Math.sin(angle * 6.0) * 0.15 + Math.cos(angle * 18.0) * 0.08;
                            if (horDist >= craterRadius * (1.0 + lipNoise) && horDist <= lipRadius * (1.0 + lipNoise)) {
                                // progress runs from 0 to 1 across the lip, and the wall height
                                // peaks in the middle at about 1.4 × radius (7 for radius 5),
                                // roughened by Gaussian noise; cells from y -2 up to that height
                                // are filled whatever was there, with priority 2 so air is filled
                                // too.
                                double progress = (horDist - craterRadius * (1.0 + lipNoise)) / (lipRadius * (1.0 + lipNoise) - craterRadius * (1.0 + lipNoise));
                                double stepNoise = Math.floor((Math.sin(progress * Math.PI) * (radius * 1.4)) + (rand.nextGaussian() * 0.4));
                                if (y >= -2 && y <= stepNoise) {
                                    float scr = rand.nextFloat();
                                    mutations.put(longKey, new BlockMutation(rPos, y <= 0 ? (scr < 0.65f ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState()) : (scr < 0.40f ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.GRAVEL.defaultBlockState()), 2));
                                    continue;
                                }
                            }
                        }

                        // Beyond the lip the ground is gouged to a depth that falls linearly from
                        // 0.9 × radius at the lip to 0 at maxEffectRadius, times a 14-lobed factor
                        // between 0.15 and 0.85; only non-air blocks in that band change, 55% to
                        // air and otherwise to coarse dirt or magma.
                        if (horDist > lipRadius) {
                            double depth = (1.0 - ((horDist - lipRadius) / (maxEffectRadius - lipRadius))) * (radius * 0.9) * (0.5 + Math.sin(Math.atan2(z, x) * 14.0) * 0.35);
                            if (depth > 0 && y >= -depth && y <= 0) {
                                if (!originalState.isAir()) {
                                    if (rand.nextFloat() < 0.55f) mutations.put(longKey, new BlockMutation(rPos, Blocks.AIR.defaultBlockState(), 1));
                                    else mutations.put(longKey, new BlockMutation(rPos, rand.nextBoolean() ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState(), 2));
                                }
                            }
                        }

                        // Any air cell within maxEffectRadius - 1 horizontally has a 7% chance of
                        // fire, checked against the block under it in the snapshot, which must
                        // render solid.
                        if (horDist <= maxEffectRadius - 1 && originalState.isAir() && rand.nextFloat() < 0.07f) {
                            BlockState stateBelow = Blocks.AIR.defaultBlockState();
                            int belowAbsY = absY - 1;
                            if (belowAbsY >= worldMinY && belowAbsY < worldMaxY) {
                                LevelChunk bc = affectedChunks.get(ChunkPos.asLong(absX >> 4, absZ >> 4));
                                if (bc != null) {
                                    int si = bc.getSectionIndex(belowAbsY);
                                    if (si >= 0 && si < bc.getSections().length) {
                                        LevelChunkSection sec = bc.getSection(si);
                                        if (sec != null) stateBelow = sec.getBlockState(absX & 15, belowAbsY & 15, absZ & 15);
                                    }
                                }
                            }
                            if (!stateBelow.isAir() && stateBelow.isSolidRender(null, BlockPos.ZERO)) mutations.put(longKey, new BlockMutation(rPos, Blocks.FIRE.defaultBlockState(), 4));
                        }
                    }
                }
            }

            // Meteors with radius over 12 get a buried cave with a 45% chance: type 0 is a hollow
            // with an ore shell, type 1 a hollow with rubble, cobwebs and bones plus zombies, and
            // type 2 a pocket of lava (60%) or water with no shell.
            if (radius > 12 && rand.nextFloat() < 0.45f) {
                int caveType = rand.nextInt(3);
                boolean isLavaFluid = (caveType == 2) && (rand.nextFloat() < 0.6f);
                // For radius 13 the depth is 20.8, so the cave centre lands at y -13 to -26; the
                // cave top is kept at y -3 or lower and the bottom within maxEffectRadius.
                int caveCenterY = -(int)(maxCraterDepth * 0.65 + rand.nextInt((int)(maxCraterDepth * 0.70)));
                int caveCX = (int)((rand.nextDouble() - 0.5) * radius * 2.5);
                int caveCZ = (int)((rand.nextDouble() - 0.5) * radius * 2.5);
                double caveR = radius * 0.45 + rand.nextDouble() * radius * 0.60;
                double noiseFreq = 0.05 + rand.nextDouble() * 0.06;
                double threshold = 0.35 + rand.nextDouble() * 0.28;

                int caveRInt = (int)(caveR * 1.35);
                int caveMinY = Math.max(-maxEffectRadius, caveCenterY - caveRInt - 3);
                int caveMaxY = Math.min(-3, caveCenterY + caveRInt);
                List<BlockPos> zombieSpawns = (caveType == 1) ? new ArrayList<>() : null;

                for (int cx = -caveRInt; cx <= caveRInt; cx++) {
                    for (int cy = caveMinY; cy <= caveMaxY; cy++) {
                        for (int cz = -caveRInt; cz <= caveRInt; cz++) {
                            BlockPos rPos = new BlockPos(cx, cy, cz);
                            long longKey = BlockPos.asLong(cx, cy, cz);
                            // Cells already planned or holding the shape are kept, so the cave
                            // never overrides the crater.
                            if (mutations.containsKey(longKey) || fixedPositions.contains(rPos)) continue;

                            // Normalised distance to the cave centre, squashed vertically to 0.7
                            // of the height; cells beyond 1.25 are not touched.
                            double ndx = (cx - caveCX)/caveR, ndy = (cy - caveCenterY)/(caveR * 0.7), ndz = (cz - caveCZ)/caveR;
                            double dist = Math.sqrt(ndx*ndx + ndy*ndy + ndz*ndz);
                            if (dist > 1.25) continue;

                            // Three sine-cosine products average to a value in -1..1, and the
                            // centre bias (1 - dist) × 0.5 favours carving near the middle; cells
                            // above threshold are hollowed or flooded, and the band up to 0.13
                            // below it forms the shell.
                            double noise = (Math.sin(cx * noiseFreq * 0.8) * Math.cos(cz * noiseFreq) + Math.sin(cy * noiseFreq * 1.2) * Math.cos(cx * noiseFreq * 1.1) + Math.cos(cz * noiseFreq * 0.9) * Math.sin(cy * noiseFreq)) / 3.0;
                            noise += (1.0 - dist) * 0.5;

                            if (noise > threshold) {
                                if (caveType == 2) {
                                    BlockState fluid = isLavaFluid ? Blocks.LAVA.defaultBlockState() : Blocks.WATER.defaultBlockState();
                                    mutations.put(longKey, new BlockMutation(rPos, fluid, 5));
                                } else {
                                    mutations.put(longKey, new BlockMutation(rPos, Blocks.AIR.defaultBlockState(), 5));
                                    // 8% of the hollowed cells above the cave's lowest row become
                                    // zombie spawn candidates.
                                    if (caveType == 1 && cy >= caveMinY + 1 && rand.nextFloat() < 0.08f) zombieSpawns.add(rPos);
                                }
                            } else if (noise > threshold - 0.13) {
                                if (caveType == 0) {
                                    BlockState ore = ORE_WEIGHT_LIST.getRandomValue(rand).orElse(Blocks.GOLD_ORE.defaultBlockState());
                                    mutations.put(longKey, new BlockMutation(rPos, ore, 5));
                                } else if (caveType == 1) {
                                    float rl = rand.nextFloat();
                                    BlockState deco = (rl < 0.30f ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : (rl < 0.45f ? Blocks.COBBLESTONE.defaultBlockState() : (rl < 0.55f ? Blocks.COBWEB.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState())));
                                    mutations.put(longKey, new BlockMutation(rPos, deco, 5));
                                }
                            }
                        }
                    }
                }

                if (caveType == 1 && zombieSpawns != null && !zombieSpawns.isEmpty()) {
                    // Between 1 and 24 zombies take the first spots of a list shuffled with a seed
                    // from the plan's random, converted to absolute positions.
                    int zombieCount = 1 + rand.nextInt(24);
                    Collections.shuffle(zombieSpawns, new Random(rand.nextLong()));
                    for (int i = 0; i < Math.min(zombieCount, zombieSpawns.size()); i++) {
                        BlockPos sp = zombieSpawns.get(i), absSpawn = new BlockPos(impactCenter.getX() + sp.getX(), impactCenter.getY() + sp.getY(), impactCenter.getZ() + sp.getZ());
                        if (absSpawn.getY() >= worldMinY && absSpawn.getY() < worldMaxY) mobSpawnList.add(new MobSpawnParams(absSpawn, EntityType.ZOMBIE));
                    }
                }
            }

            // Mutations are grouped by the chunk that holds each absolute position and sorted by
            // priority ascending, so within a chunk the clears and lava lake (1) come before lip
            // and outer fill (2), shape, cracks and shell (3), fires (4) and cave blocks (5).
            Map<ChunkPos, List<BlockMutation>> grouped = new ConcurrentHashMap<>();
            for (BlockMutation m : mutations.values()) {
                grouped.computeIfAbsent(new ChunkPos((impactCenter.getX() + m.relativePos.getX()) >> 4, (impactCenter.getZ() + m.relativePos.getZ()) >> 4), k -> new ArrayList<>()).add(m);
            }
            grouped.values().forEach(list -> list.sort(Comparator.comparingInt(BlockMutation::priority)));
            return new AsyncResult(grouped, debrisList, mobSpawnList);
        }, ForkJoinPool.commonPool()).thenAcceptAsync(result -> {
            // A meteor removed or unloaded while its plan was made neither places nor counts it.
            if (this.isRemoved()) return;
            // This step runs on the server executor, so the fields below are written on the same
            // thread that later reads them in processPlacementPipeline.
            this.groupedMutations = result.mutations();
            this.plannedMobSpawns = result.mobs();
            this.orderedChunks = new ArrayList<>(this.groupedMutations.keySet());
            this.orderedChunks.sort(Comparator.comparingDouble(cp -> cp.getMiddleBlockX() * cp.getMiddleBlockX() + cp.getMiddleBlockZ() * cp.getMiddleBlockZ()));

            ServerLevel serverLevel = (ServerLevel) this.level();
            for (DebrisLaunchParams debris : result.debris()) {
                BlockPos spawnPos = debris.spawnPos();
                // Debris is launched only where the chunks one block around the spot are loaded;
                // the block there is set to air and a falling block of the planned state takes its
                // place, with no item dropped.
                if (serverLevel.hasChunksAt(spawnPos.offset(-1, 0, -1), spawnPos.offset(1, 0, 1))) {
                    serverLevel.setBlock(spawnPos, Blocks.AIR.defaultBlockState(), 50);
                    FallingBlockEntity fbe = FallingBlockEntity.fall(serverLevel, spawnPos, debris.state());
                    fbe.setDeltaMovement(debris.velocity());
                    fbe.hasImpulse = true;
                    fbe.dropItem = false;
                    fbe.hurtMarked = true;
                    serverLevel.addFreshEntity(fbe);
                }
            }
            // The cursor restarts at the first chunk for the new plan.
            this.currentChunkIndex = 0;
            this.mutationIndexInChunk = 0;

            int meteorRadius = getMeteorRadius();
            // A separate roll on the level's random decides the gravity field: radius over 12 and
            // a 40% chance, with a strength of 0.08 to 0.20.
            if (meteorRadius > 12 && serverLevel.getRandom().nextFloat() < 0.40f) {
                float strength = 0.08f + serverLevel.getRandom().nextFloat() * 0.12f;
                this.entityData.set(DATA_GRAVITY_STRENGTH, strength);
                this.gravityFieldTicks = 0;
            }

            // The counter goes up only once the plan is ready, and processPlacementPipeline brings
            // it back down exactly once when it runs out of chunks (onRemovedFromLevel, if the
            // meteor is removed first).
            ACTIVE_PLACEMENTS.incrementAndGet();
            this.setMeteorStage(MeteorStage.PLACEMENT);
        }, this.level().getServer()).whenCompleteAsync((ignored, failure) -> {
            // A plan or apply step that failed ends the meteor, which is then discarded as a
            // finished one is, instead of staying invisible in CALCULATING.
            if (failure != null) this.setMeteorStage(MeteorStage.DONE);
        }, this.level().getServer());
    }

    /**
     * Roughness for the crack lines, in -1..1 and taken from the position alone, with no random
     * draw.
     */
    private double combinedNoiseSq(int x, int y, int z) { return (Math.sin(x * 0.5) * Math.cos(z * 0.5) + Math.sin(y * 0.5)) * 0.5; }

    /**
     * Hurts every living entity in the box six radii around the impact centre, scaled by its
     * distance from the meteor entity itself. Meteors over radius 8 also send an explosion packet
     * with no blocks to players within twice that range, with a knockback vector of 0.08 × radius
     * per axis clamped to 0.5..2.5.
     */
    private void executeDynamicImpactDamage(Level world, int radius, int maxEffectRadius) {
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, new AABB(impactCenter).inflate(maxEffectRadius));

        if (!world.isClientSide && radius > 8 && world instanceof ServerLevel serverLevel) {
            float shakeIntensity = Mth.clamp(radius * 0.08F, 0.5F, 2.5F);
            ClientboundExplodePacket shakePacket = new ClientboundExplodePacket(
                    this.getX(), this.getY(), this.getZ(), maxEffectRadius, Collections.emptyList(),
                    new Vec3(shakeIntensity, shakeIntensity, shakeIntensity), Explosion.BlockInteraction.DESTROY,
                    ParticleTypes.EXPLOSION, ParticleTypes.EXPLOSION_EMITTER, SoundEvents.GENERIC_EXPLODE);

            serverLevel.players().forEach(player -> {
                if (player.distanceToSqr(this) < maxEffectRadius * maxEffectRadius * 4)
                    player.connection.send(shakePacket);
            });
        }

        for (LivingEntity entity : targets) {
            double distance = entity.distanceTo(this);
            if (distance > maxEffectRadius) continue;
            // progress is the distance as a share of maxEffectRadius, jittered by Gaussian noise
            // of 0.05 and clamped to 0..1.
            double progress = Math.min(1.0, Math.max(0.0, (distance / maxEffectRadius) + world.getRandom().nextGaussian() * 0.05));

            // Tiers for radius 5 (range 30): 3 blocks away (0.1) takes 225, 10 away (about 0.33)
            // 110, 20 away (about 0.67) 40, and 27 away (0.9) 4.75; damage is capped at 2500.
            float damage = progress <= 0.15 ? radius * 45.0F : (progress <= 0.40 ? radius * 22.0F : (progress <= 0.70 ? radius * 8.0F : (float)(4.0 + (radius * 1.5F * (1.0 - progress)))));
            entity.hurt(world.damageSources().explosion(this, this), Math.min(2500.0F, damage));

            if (!entity.getType().fireImmune()) {
                // Fire lasts (1 - progress) × radius × 150 ticks and is set only above 20; radius
                // 5 at progress 0.9 gives 75 ticks.
                int fire = (int) ((1.0 - progress) * radius * 150);
                if (fire > 20) entity.setRemainingFireTicks(fire);
            }
        }
    }

    /**
     * Writes the plan a slice per tick. Once the cursor has passed the last chunk, the next call
     * releases the placement slot, drops the plan and moves to ORBITING. Otherwise it writes
     * mutations in chunk order until about 8 ms pass, then sends one block-update packet per
     * touched section to the players tracking its chunk and updates the light engine for those
     * sections.
     */
    private void processPlacementPipeline() {
        if (orderedChunks == null || currentChunkIndex >= orderedChunks.size()) {
            ACTIVE_PLACEMENTS.decrementAndGet();
            this.groupedMutations = null;
            this.setMeteorStage(MeteorStage.ORBITING);
            return;
        }

        ServerLevel world = (ServerLevel) level();
        long startTime = System.nanoTime(), TIME_BUDGET = 8_000_000L;
        int CHECK_INTERVAL = 256;
        Map<SectionPos, ShortSet> sectionUpdates = new HashMap<>();
        int processed = 0;

        while (currentChunkIndex < orderedChunks.size()) {
            // The clock is read only after every 256 written blocks, and skipped mutations do not
            // count toward that. When the inner loop breaks, this check sees the same count and
            // stops the outer loop too.
            if (processed > 0 && processed % CHECK_INTERVAL == 0 && (System.nanoTime() - startTime) >= TIME_BUDGET) break;
            ChunkPos cp = orderedChunks.get(currentChunkIndex);
            List<BlockMutation> mutations = groupedMutations.get(cp);
            // A finished chunk moves the cursor on; a chunk that is not loaded is passed over with
            // its mutations unwritten.
            if (mutations == null || mutationIndexInChunk >= mutations.size()) { currentChunkIndex++; mutationIndexInChunk = 0; continue; }

            LevelChunk chunk = world.getChunkSource().getChunk(cp.x, cp.z, false);
            if (chunk == null) { currentChunkIndex++; mutationIndexInChunk = 0; continue; }

            while (mutationIndexInChunk < mutations.size()) {
                if (processed > 0 && processed % CHECK_INTERVAL == 0 && (System.nanoTime() - startTime) >= TIME_BUDGET) break;
                BlockMutation m = mutations.get(mutationIndexInChunk);
                BlockPos pos = impactCenter.offset(m.relativePos);
                int y = pos.getY();

                if (y < world.getMinBuildHeight() || y >= world.getMaxBuildHeight()) { mutationIndexInChunk++; continue; }
                // Skips a mutation whose position lies outside the chunk being written, because
                // the section coordinates below assume it lies inside.
                if ((pos.getX() >> 4) != cp.x || (pos.getZ() >> 4) != cp.z) { mutationIndexInChunk++; continue; }

                int sectionIndex = chunk.getSectionIndex(y);
                LevelChunkSection section = chunk.getSection(sectionIndex);
                if (section == null) { mutationIndexInChunk++; continue; }

                int localX = pos.getX() & 15, localY = y & 15, localZ = pos.getZ() & 15;
                BlockState current = section.getBlockState(localX, localY, localZ);

                // Bedrock is not replaced, even if it appeared after the snapshot.
                if (current.is(Blocks.BEDROCK)) { mutationIndexInChunk++; continue; }

                // A priority-1 clear onto air is skipped and does not count toward the budget;
                // lava, fire and priority 2 or more are written regardless.
                boolean shouldWrite = m.targetState.is(Blocks.LAVA) || m.targetState.is(Blocks.FIRE) || m.priority >= 2 || !current.isAir();

                if (shouldWrite) {
                    // Chests go through setBlock, so a block entity exists to take the loot table
                    // id and seed; every other block is written straight into the section,
                    // bypassing neighbour updates and block entities, which is why heightmaps,
                    // client packets and light are handled here.
                    if (m.blockEntityNbt() != null) {
                        world.setBlock(pos, m.targetState, 34);
                        BlockEntity be = world.getBlockEntity(pos);
                        if (be instanceof RandomizableContainerBlockEntity container) {
                            container.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(m.blockEntityNbt().getString("LootTable"))));
                            container.setLootTableSeed(m.blockEntityNbt().getLong("LootTableSeed"));
                        }
                    } else {
                        section.setBlockState(localX, localY, localZ, m.targetState);
                    }
                    SectionPos secPos = SectionPos.of(pos);
                    short shortPos = SectionPos.sectionRelativePos(pos);
                    // Positions are gathered per section, so one packet covers all of that
                    // section's changes this tick.
                    sectionUpdates.computeIfAbsent(secPos, k -> new ShortArraySet()).add(shortPos);

                    chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE).update(localX, y, localZ, m.targetState);
                    chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.MOTION_BLOCKING).update(localX, y, localZ, m.targetState);
                    chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES).update(localX, y, localZ, m.targetState);
                    chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR).update(localX, y, localZ, m.targetState);
                    processed++;
                }
                mutationIndexInChunk++;
            }
            // Marks the chunk so its changes are saved.
            chunk.setUnsaved(true);
        }

        if (!sectionUpdates.isEmpty()) {
            ChunkMap chunkMap = world.getChunkSource().chunkMap;
            ThreadedLevelLightEngine lightEngine = world.getChunkSource().getLightEngine();
            sectionUpdates.forEach((secPos, shorts) -> {
                LevelChunk chunk = world.getChunk(secPos.x(), secPos.z());
                int idx = world.getSectionIndex(secPos.minBlockY());
                if (idx >= 0 && idx < chunk.getSections().length) {
                    ClientboundSectionBlocksUpdatePacket packet = new ClientboundSectionBlocksUpdatePacket(secPos, shorts, chunk.getSection(idx));
                    chunkMap.getPlayers(secPos.chunk(), false).forEach(p -> p.connection.send(packet));
                }
                // Passing false tells the light engine that the section is not empty.
                lightEngine.updateSectionStatus(secPos, false);
            });
        }
    }
    /**
     * Runs once: spawns each planned zombie whose spot is air at that moment as an event spawn,
     * clears the list and moves to DONE.
     */
    private void handleOrbitTicks() {
        if (level() instanceof ServerLevel serverLevel && plannedMobSpawns != null) {
            for (MobSpawnParams mobData : plannedMobSpawns) {
                if (serverLevel.getBlockState(mobData.spawnPos()).isAir()) {
                    Entity entity = mobData.type().create(serverLevel);
                    if (entity instanceof Mob mobEntity) {
                        mobEntity.moveTo(mobData.spawnPos().getX() + 0.5, mobData.spawnPos().getY(), mobData.spawnPos().getZ() + 0.5, serverLevel.getRandom().nextFloat() * 360.0F, 0.0F);
                        mobEntity.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(mobData.spawnPos()), MobSpawnType.EVENT, null);
                        serverLevel.addFreshEntityWithPassengers(mobEntity);
                    }
                }
            }
            plannedMobSpawns.clear();
        }
        float gs = this.entityData.get(DATA_GRAVITY_STRENGTH);
        if (gs <= 0) this.setMeteorStage(MeteorStage.DONE);
        else this.setMeteorStage(MeteorStage.DONE);
    }
    /**
     * Pulls nearby entities toward the impact centre each DONE tick. Within a box 3.5 radii around
     * it, the force is strength × (1 - d/3.5r) / max(d/2, 1), capped at 0.35, and 6% of it is
     * added to velocity; for strength 0.1, radius 13 and an entity 10 blocks away that is about
     * 0.0156, a pull of 0.0009 per tick.
     */
    private void applyGravityField() {
        float strength = this.entityData.get(DATA_GRAVITY_STRENGTH);
        if (strength <= 0 || !(level() instanceof ServerLevel serverLevel)) return;
        if (impactCenter == null) return;

        int radius = getMeteorRadius();
        double gravityRadius = radius * 3.5;
        Vec3 center = new Vec3(impactCenter.getX() + 0.5, impactCenter.getY() + 0.5, impactCenter.getZ() + 0.5);

        List<Entity> entities = serverLevel.getEntities(null, new AABB(impactCenter).inflate(gravityRadius));
        for (Entity e : entities) {
            // Skips itself, spectators, falling blocks, and anything within half a block of the
            // centre.
            if (e == this || e.isSpectator() || e instanceof FallingBlockEntity) continue;
            Vec3 ePos = e.position();
            Vec3 toCenter = center.subtract(ePos);
            double dist = toCenter.length();
            if (dist < 0.5) continue;

            double force = strength * (1.0 - (dist / gravityRadius)) / Math.max(dist * 0.5, 1.0);
            force = Math.min(force, 0.35);

            Vec3 motion = e.getDeltaMovement();
            Vec3 pull = toCenter.normalize().scale(force * 0.06);
            e.setDeltaMovement(motion.add(pull));

            // Living entities within 1.2 radii also get a small lift of 3% of the force and lose
            // their fall distance, so the field does not build up fall damage on them.
            if (dist < radius * 1.2 && e instanceof LivingEntity) {
                Vec3 vel = e.getDeltaMovement();
                e.setDeltaMovement(vel.x, vel.y + force * 0.03, vel.z);
                e.fallDistance = 0;
            }
        }

        // Every 20 DONE ticks, six END_ROD particles appear between 1.5 and 3.5 radii out and up
        // to 2.5 radii above the centre.
        if (gravityFieldTicks % 20 == 0) {
            RandomSource rand = serverLevel.getRandom();
            for (int i = 0; i < 6; i++) {
                double angle = rand.nextDouble() * Math.PI * 2;
                double r = radius * 1.5 + rand.nextDouble() * radius * 2.0;
                double px = center.x + Math.cos(angle) * r;
                double py = center.y + rand.nextDouble() * radius * 2.5;
                double pz = center.z + Math.sin(angle) * r;
                serverLevel.sendParticles(ParticleTypes.END_ROD, px, py, pz, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Builds and caches the shape as offsets from the meteor's centre mapped to block states, and
     * sets calculatedMass along the way. Radius 1 is a single obsidian block with mass 1.5; larger
     * shapes come from a noisy ellipsoid seeded by the entity id, so a given id and radius always
     * yield the same offsets and materials.
     */
    public Map<BlockPos, BlockState> getMeteorBlocks() {
        if (cachedMeteorBlocks != null) return cachedMeteorBlocks;

        Map<BlockPos, BlockState> shapeMap = new HashMap<>();
        int r = getMeteorRadius();

        if (r < 2) {
            shapeMap.put(BlockPos.ZERO, Blocks.OBSIDIAN.defaultBlockState());
            this.cachedMeteorBlocks = shapeMap;
            this.calculatedMass = 1.5;
            return shapeMap;
        }

        RandomSource rand = RandomSource.create(this.getId());

        // Deformare organică a volumului meteoritului
        double stretchX = 0.9 + rand.nextDouble() * 0.2;
        // The stretch factors are 0.9..1.1 across and 0.85..1.05 in height.
        double stretchY = 0.85 + rand.nextDouble() * 0.2;
        double stretchZ = 0.9 + rand.nextDouble() * 0.2;

        double phaseShiftX = rand.nextDouble() * Math.PI * 2;
        double phaseShiftY = rand.nextDouble() * Math.PI * 2;
        double phaseShiftZ = rand.nextDouble() * Math.PI * 2;

        // The loop reaches 2 beyond the radius to cover bumps: the noise moves the limit by up to
        // 0.5 + 0.15 × radius, e.g. 1.25 for radius 5, so the surface can reach 6.25 units, or 6.9
        // blocks after stretching, inside the bound of 7.
        int bound = r + 2;
        double totalDensityWeight = 0;
        int blockCount = 0;

        for (int x = -bound; x <= bound; x++) {
            for (int y = -bound; y <= bound; y++) {
                for (int z = -bound; z <= bound; z++) {

                    double dx = x / stretchX;
                    double dy = y / stretchY;
                    double dz = z / stretchZ;
                    double currentRadiusSq = dx * dx + dy * dy + dz * dz;
                    double currentRadius = Math.sqrt(currentRadiusSq);

                    double noise1 = Math.sin(x * 0.35 + phaseShiftX) * Math.cos(y * 0.35 + phaseShiftY);
                    double noise2 = Math.sin(y * 0.35 + phaseShiftY) * Math.cos(z * 0.35 + phaseShiftZ);
                    double noise3 = Math.sin(z * 0.35 + phaseShiftZ) * Math.cos(x * 0.35 + phaseShiftX);

                    // The three terms average to a value in -1..1, so the surface sits between
                    // radius - maxDeform and radius + maxDeform.
                    double combinedNoise = (noise1 + noise2 + noise3) / 3.0;
                    double maxDeform = 0.5 + (r * 0.15);
                    double dynamicRadiusLimit = r + (combinedNoise * maxDeform);

                    if (currentRadius <= dynamicRadiusLimit) {
                        BlockState meteorBlockState;
                        double density;

                        // Materials by roll: blackstone 48%, magma 30%, obsidian 17% and crying
                        // obsidian 5%, with densities 1.0, 0.7, 1.5 and 1.6 (an expected mean of
                        // about 1.03).
                        float rFloat = rand.nextFloat();
                        if (rFloat < 0.48f) {
                            meteorBlockState = Blocks.BLACKSTONE.defaultBlockState();
                            density = 1.0;
                        } else if (rFloat < 0.78f) {
                            meteorBlockState = Blocks.MAGMA_BLOCK.defaultBlockState();
                            density = 0.7;
                        } else if (rFloat < 0.95f) {
                            meteorBlockState = Blocks.OBSIDIAN.defaultBlockState();
                            density = 1.5;
                        } else {
                            meteorBlockState = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                            density = 1.6;
                        }

                        totalDensityWeight += density;
                        blockCount++;

                        shapeMap.put(new BlockPos(x, y, z), meteorBlockState);
                    }
                }
            }
        }
        this.cachedMeteorBlocks = shapeMap;

        // Mass is the average density times the filled blocks over the ideal stretched-sphere
        // volume; a shape that fills its ellipsoid exactly with the expected mix gives about 1.03,
        // which scales speed by about 1.01.
        double idealVolume = (4.0 / 3.0) * Math.PI * (r * stretchX) * (r * stretchY) * (r * stretchZ);
        if (blockCount > 0 && idealVolume > 0) {
            double averageDensity = totalDensityWeight / blockCount;
            double fillRatio = blockCount / idealVolume;
            this.calculatedMass = averageDensity * fillRatio;
        } else {
            this.calculatedMass = 1.0;
        }

        return shapeMap;
    }
    /**
     * Forces a shape build first, because calculatedMass is set only there.
     */
    public double getCalculatedMassFactor() {
        if (cachedMeteorBlocks == null) getMeteorBlocks();
        return calculatedMass;
    }
    /**
     * setMeteorRadius clears the cache before calling this; with a cache present, the early return
     * in getMeteorBlocks would leave the mass at 1.0.
     */
    private void invalidateAndCalculateMass() {
        this.calculatedMass = 1.0;
        getMeteorBlocks();
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // A meteor removed or unloaded while placing gives its placement back, as the end of
        // placement does.
        if (!this.level().isClientSide && getMeteorStage() == MeteorStage.PLACEMENT) ACTIVE_PLACEMENTS.decrementAndGet();
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        // The radius comes first: the speed below is scaled by the mass of the meteor's shape.
        if (tag.contains("MeteorRadius")) setMeteorRadius(tag.getInt("MeteorRadius"));
        // Pitch, yaw and speed are written together; a missing MeteorSpeed reads as 0, and a
        // still-flying meteor with zero velocity is relaunched at the default dive on its next
        // flight tick.
        if (tag.contains("MeteorPitch"))
            setMeteorAngles(tag.getFloat("MeteorPitch"), tag.getFloat("MeteorYaw"), tag.getDouble("MeteorSpeed"));
        if (tag.contains("GravityStrength")) {
            this.entityData.set(DATA_GRAVITY_STRENGTH, tag.getFloat("GravityStrength"));
            this.gravityFieldTicks = tag.getInt("GravityTicks");
        }
        // The placement plan is not saved, so a meteor saved while planning or placing its crater
        // goes on from after the placement instead of striking again.
        if (tag.contains("MeteorStage")) {
            MeteorStage stage = MeteorStage.values()[tag.getInt("MeteorStage")];
            setMeteorStage(stage == MeteorStage.CALCULATING || stage == MeteorStage.PLACEMENT ? MeteorStage.ORBITING : stage);
        }
        // Read back in the packed long form written by addAdditionalSaveData.
        if (tag.contains("ImpactCenter")) this.impactCenter = BlockPos.of(tag.getLong("ImpactCenter"));
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        tag.putFloat("MeteorPitch", this.entityData.get(DATA_ROT_PITCH));
        tag.putFloat("MeteorYaw", this.entityData.get(DATA_ROT_YAW));
        // Saved as the base speed, without the mass scaling that setMeteorAngles applies on load.
        tag.putDouble("MeteorSpeed", this.getDeltaMovement().length() / Mth.clamp(Math.sqrt(getCalculatedMassFactor()), 0.75, 1.6));
        tag.putInt("MeteorRadius", getMeteorRadius());
        tag.putInt("MeteorStage", getMeteorStage().ordinal());
        // Written only once the meteor has struck.
        if (impactCenter != null) tag.putLong("ImpactCenter", impactCenter.asLong());
        float gs = this.entityData.get(DATA_GRAVITY_STRENGTH);
        // The field is saved only while active, so a load without these keys keeps the strength at
        // its default of 0.
        if (gs > 0) {
            tag.putFloat("GravityStrength", gs);
            tag.putInt("GravityTicks", gravityFieldTicks);
        }
    }
}
