// Stand-in for Minecraft 1.21.1: a world: chunks of blocks, entities, time, weather and light.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    protected boolean raining;
    protected boolean thundering;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.ROOT;
    }

    // ---- time and weather ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isDay() {
        // The game counts day as sky darkness below 4, never in fixed-time dimensions like the
        // nether; this stub uses day time alone.
        long time = dayTime % 24000L;
        return time < 12542L || time > 23460L;
    }

    public boolean isNight() {
        return !isDay();
    }

    public int getMoonPhase() {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    public boolean isThundering() {
        return thunderLevel > 0.9F && isRaining();
    }

    /**
     * The game blends last tick's and this tick's level by partialTick; this stub ignores
     * partialTick.
     */
    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float level) {
        this.rainLevel = Math.max(0, Math.min(1, level));
    }

    /**
     * The game multiplies thunder by rain level and blends by partialTick; here it is the stored
     * value.
     */
    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining() || !canSeeSky(pos) || getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) > pos.getY())
            return false;
        return getBiome(pos).value().getPrecipitationAt(pos) == net.minecraft.world.level.biome.Biome.Precipitation.RAIN;
    }

    // ---- blocks ----

    public int getMinBuildHeight() {
        return LevelChunk.MIN_Y;
    }

    public int getMaxBuildHeight() {
        return LevelChunk.MIN_Y + LevelChunk.SECTIONS * 16;
    }

    public int getHeight() {
        return getMaxBuildHeight() - getMinBuildHeight();
    }

    /**
     * Fixed at 63 everywhere; the game takes it from the generator, 32 in the nether.
     */
    public int getSeaLevel() {
        return 63;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), key -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public Iterable<LevelChunk> loadedChunks() {
        return new ArrayList<>(chunks.values());
    }

    /**
     * Always true: getChunk makes chunks on demand, while the game answers whether the chunk is
     * loaded.
     */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos))
            return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /**
     * flags is ignored here: no neighbour updates or client syncing, which the game drives from
     * it.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos))
            return false;
        return getChunkAt(pos).setBlockState(pos, state, false) != null;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, UPDATE_ALL);
    }

    /**
     * The game leaves the fluid's block, such as water when waterlogged; here always air.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /**
     * dropBlock and breaker are ignored: no drops or break effects, unlike the game.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir())
            return false;
        return setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        getChunkAt(blockEntity.getBlockPos()).setBlockEntity(blockEntity);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z);
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    // ---- light ----

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /** Sky darkening from time of day and weather, 0 (noon) to 11 (night). */
    public int getSkyDarken() {
        double angle = Math.cos(((dayTime % 24000L) / 24000.0 - 0.25) * Math.PI * 2);
        double light = 1.0 - (angle * 2.0 + 0.5);
        light = Math.max(0, Math.min(1, light));
        light = 1.0 - light;
        light *= 1.0 - rainLevel * 5.0F / 16.0;
        light *= 1.0 - thunderLevel * 5.0F / 16.0;
        return (int) ((1.0 - light) * 11.0);
    }

    /**
     * Sky light is 15 or 0 and block light fades by Manhattan distance through any blocks; the
     * game's light engine lets opaque blocks stop light.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY)
            return canSeeSky(pos) ? 15 : 0;
        int best = 0;
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-14, -14, -14), pos.offset(14, 14, 14))) {
            int emission = getBlockState(near).getLightEmission();
            if (emission > best)
                best = Math.max(best, emission - near.distManhattan(pos));
        }
        return best;
    }

    public net.minecraft.world.Difficulty getDifficulty() {
        return getServer() != null ? getServer().getDifficulty() : net.minecraft.world.Difficulty.NORMAL;
    }

    /** The stand-in keeps no chunk inhabited time. */
    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(getDifficulty(), getDayTime(), 0L, 0.0F);
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - getSkyDarken(), getBrightness(LightLayer.BLOCK, pos));
    }

    public int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos));
    }

    // ---- biome, weather data, rays and explosions ----

    /** Made on first use (field initialisers run before the constructor sets the dimension). */
    private net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome;

    /** The monsters of the plains, the nether wastes and the end (those the stand-in has). */
    private net.minecraft.world.level.biome.MobSpawnSettings monsters() {
        var builder = new net.minecraft.world.level.biome.MobSpawnSettings.Builder();
        java.util.function.BiConsumer<net.minecraft.world.entity.EntityType<?>, int[]> add = (type, w) -> builder.addSpawn(
                net.minecraft.world.entity.MobCategory.MONSTER, new net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData(type, w[0], w[1], w[2]));
        if (dimension() == OVERWORLD) {
            add.accept(net.minecraft.world.entity.EntityType.ZOMBIE, new int[]{95, 4, 4});
            add.accept(net.minecraft.world.entity.EntityType.SKELETON, new int[]{100, 4, 4});
            add.accept(net.minecraft.world.entity.EntityType.CREEPER, new int[]{100, 4, 4});
        } else if (dimension() == NETHER) {
            add.accept(net.minecraft.world.entity.EntityType.GHAST, new int[]{50, 4, 4});
            add.accept(net.minecraft.world.entity.EntityType.ZOMBIFIED_PIGLIN, new int[]{100, 4, 4});
            add.accept(net.minecraft.world.entity.EntityType.MAGMA_CUBE, new int[]{2, 4, 4});
        }
        return builder.build();
    }

    /** The stand-in's worlds each have one biome: plains in the overworld, dry ones in the nether and the end. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        if (biome == null)
            biome = net.minecraft.core.Holder.direct(new net.minecraft.world.level.biome.Biome(dimension() == OVERWORLD,
                    dimension() == NETHER ? 2.0F : dimension() == END ? 0.5F : 0.8F, monsters()));
        return biome;
    }

    public net.minecraft.world.level.storage.LevelData getLevelData() {
        return new net.minecraft.world.level.storage.LevelData() {
            public boolean isRaining() {
                return raining;
            }

            public boolean isHardcore() {
                return getServer() != null && getServer().isHardcore();
            }
        };
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    public boolean hasChunksAt(BlockPos from, BlockPos to) {
        return true;
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - (getMinBuildHeight() >> 4);
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return new net.minecraft.world.damagesource.DamageSources();
    }

    /** The first block along the ray that the context stops at (walked in steps of 1/20 block). */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom(), to = context.getTo(), d = to.subtract(from);
        // The game tests the shape of each crossed block for an exact hit point and face; this
        // stub samples every 1/20 block as whole blocks.
        net.minecraft.core.Direction face = net.minecraft.core.Direction.getNearest(-d.x, -d.y, -d.z);
        int steps = Math.max(1, (int) Math.ceil(d.length() * 20));
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 at = from.add(d.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at);
            if (context.stopsAt(getBlockState(pos)))
                return new net.minecraft.world.phys.BlockHitResult(at, face, pos, false);
        }
        return net.minecraft.world.phys.BlockHitResult.miss(to, face, BlockPos.containing(to));
    }

    public boolean collidesWithSuffocatingBlock(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            if (getBlockState(pos).isSolidRender(this, pos))
                return true;
        return false;
    }

    /** Blocks in the sphere break unless they resist the remaining power; living things near it are hurt and pushed. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        net.minecraft.world.phys.Vec3 center = new net.minecraft.world.phys.Vec3(x, y, z);
        // Every interaction but NONE becomes DESTROY, while the game picks DESTROY or
        // DESTROY_WITH_DECAY from a gamerule and TRIGGER_BLOCK for TRIGGER.
        Explosion explosion = new Explosion(source, center, radius, interaction == ExplosionInteraction.NONE
                ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        if (isClientSide)
            return explosion;
        int r = (int) Math.ceil(radius);
        if (interaction != ExplosionInteraction.NONE)
            for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(x - r, y - r, z - r), BlockPos.containing(x + r, y + r, z + r))) {
                BlockState state = getBlockState(pos);
                // The game casts rays worn down by each block's resistance, so blocks behind
                // strong ones survive, and drops loot; here distance alone decides and nothing
                // drops.
                double power = radius * 1.3 - Math.sqrt(net.minecraft.world.phys.Vec3.atCenterOf(pos).distanceToSqr(center));
                if (!state.isAir() && (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F < power) {
                    explosion.getToBlow().add(pos.immutable());
                    setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
                }
            }
        double reach = radius * 2.0;
        List<Entity> hit = getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(this, explosion, hit));
        for (Entity entity : hit) {
            double dist = Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (dist > 1.0)
                continue;
            double impact = 1.0 - dist;
            // The game scales impact by how much of the entity the blast sees and knockback by
            // explosion knockback resistance; this stub uses distance alone.
            entity.hurt(damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            net.minecraft.world.phys.Vec3 push = entity.position().subtract(center);
            if (push.lengthSqr() > 1.0E-6)
                entity.addDeltaMovement(push.normalize().scale(impact));
        }
        // As in the game, the server plays no sound here: each client plays it from the explosion packet.
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }

    /** Particles are drawn by nobody in the stand-in. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // ---- entities ----

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> entitiesForRendering() {
        return new ArrayList<>(entities.values());
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities.values()))
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity))
                found.add(entity);
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities.values()))
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity)))
                found.add(type.cast(entity));
        return found;
    }

    public abstract List<? extends Player> players();

    public Player getNearestPlayer(net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, net.minecraft.world.entity.LivingEntity source, double x, double y, double z) {
        Player best = null;
        for (Player player : players())
            if (conditions.test(source, player) && (best == null || player.distanceToSqr(x, y, z) < best.distanceToSqr(x, y, z)))
                best = player;
        return best;
    }

    /** Blocks only: the stand-in has no entities that collide like blocks. */
    public boolean noCollision(Entity entity, AABB box) {
        return !entity.collidesWithBlocks(box);
    }

    /** Block events (a chest lid opening) only animate on clients. */
    public void blockEvent(BlockPos pos, net.minecraft.world.level.block.Block block, int type, int data) {
    }

    /** Entity events (a totem's effect) only show on clients. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** The crack overlay each breaker shows, as clients are sent it: a stage outside 0..9 removes it. */
    public final Map<Integer, Map.Entry<BlockPos, Integer>> destroyingBlocks = new java.util.HashMap<>();

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress >= 0 && progress < 10)
            destroyingBlocks.put(breakerId, Map.entry(pos.immutable(), progress));
        else
            destroyingBlocks.remove(breakerId);
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player best = null;
        double bestDistance = -1;
        for (Player player : players()) {
            // With creativePlayers true the game also skips creative players; this stub then
            // includes every player, spectators too.
            if (!creativePlayers && player.isSpectator())
                continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && (bestDistance < 0 || d < bestDistance)) {
                bestDistance = d;
                best = player;
            }
        }
        return best;
    }

    public boolean addFreshEntity(Entity entity) {
        // Always stores and returns true; the game posts a cancelable join event and refuses a
        // duplicate UUID.
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Stand-in: drops a removed entity from the world's lists. */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    // ---- sounds and particles ----

    public void playSound(Player except, double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, net.minecraft.core.Holder.direct(sound), source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        // Only posts the event, ignoring except and cancellation; the game then sends the sound to
        // nearby players but except.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.PlayLevelSoundEvent.AtPosition(this, new net.minecraft.world.phys.Vec3(x, y, z), sound, source, volume, pitch));
    }

    public void playSound(Player except, BlockPos pos, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public Registry<?> registry(ResourceKey<? extends Registry<?>> key) {
        return registryAccess().registryOrThrow(key);
    }
}
