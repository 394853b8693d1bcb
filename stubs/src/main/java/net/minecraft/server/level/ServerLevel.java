// Stand-in for Minecraft 1.21.1: a server world: it ticks time, weather, chunks and entities, posts NeoForge's
// level and entity events, and keeps its saved data; its clock, weather and entities are saved in one file.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level implements net.minecraft.world.level.ServerLevelAccessor {
    /** Chunks this many chunks around a player tick. */
    public static final int TICK_RADIUS = 4;
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    /** Stand-in: the level's own file: clock, weather and entities (the game keeps them in level.dat and entity chunks). */
    private final Path levelFile;
    private net.minecraft.nbt.ListTag savedEntities = new net.minecraft.nbt.ListTag();
    private final List<ServerPlayer> players = new ArrayList<>();
    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;
    public boolean doDaylightCycle = true;
    /** The doMobSpawning game rule: natural spawns in the chunks around players. */
    public boolean doMobSpawning = true;
    public int randomTickSpeed = 3;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path worldFolder) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
        String sub = dimension == OVERWORLD ? "" : "DIM" + (dimension == NETHER ? "-1" : "1") + "/";
        this.dataStorage = new DimensionDataStorage(worldFolder.resolve(sub + "data"));
        this.rainTime = 12000 + random.nextInt(168000);
        this.levelFile = worldFolder.resolve(sub + "level.dat");
        if (java.nio.file.Files.exists(levelFile)) {
            try {
                load(net.minecraft.nbt.NbtIo.read(levelFile));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    private void load(net.minecraft.nbt.CompoundTag tag) {
        gameTime = tag.getLong("Time");
        dayTime = tag.getLong("DayTime");
        raining = tag.getBoolean("raining");
        thundering = tag.getBoolean("thundering");
        rainTime = tag.getInt("rainTime");
        thunderTime = tag.getInt("thunderTime");
        clearWeatherTime = tag.getInt("clearWeatherTime");
        rainLevel = raining ? 1 : 0;
        thunderLevel = thundering ? 1 : 0;
        savedEntities = tag.getList("Entities", 10);
    }

    /** Brings back the saved entities, as their chunks load after the level (EntityJoinLevelEvent loaded from disk). */
    public void loadEntities() {
        for (int i = 0; i < savedEntities.size(); i++) {
            net.minecraft.nbt.CompoundTag tag = savedEntities.getCompound(i);
            net.minecraft.world.entity.EntityType<?> type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(
                    net.minecraft.resources.ResourceLocation.parse(tag.getString("id")));
            Entity entity = type == null ? null : type.create(this);
            if (entity != null) {
                entity.load(tag);
                addEntity(entity, true);
            }
        }
        savedEntities = new net.minecraft.nbt.ListTag();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public net.minecraft.world.level.entity.LevelEntityGetter<Entity> getEntities() {
        return new net.minecraft.world.level.entity.LevelEntityGetter<>() {
            public Iterable<Entity> getAll() {
                return getAllEntities();
            }

            public <U extends Entity> void get(net.minecraft.world.level.entity.EntityTypeTest<Entity, U> test, net.minecraft.world.phys.AABB bounds,
                                               net.minecraft.util.AbortableIterationConsumer<U> consumer) {
                for (Entity entity : getAllEntities()) {
                    U cast = test.tryCast(entity);
                    if (cast != null && entity.getBoundingBox().intersects(bounds) && consumer.accept(cast).shouldAbort())
                        return;
                }
            }
        };
    }

    public Entity getEntity(java.util.UUID id) {
        for (Entity entity : entities.values())
            if (entity.getUUID().equals(id))
                return entity;
        return null;
    }

    // ---- time and weather ----

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.thunderTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    private void advanceWeatherCycle() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = false;
            thundering = false;
        } else {
            if (--thunderTime <= 0) {
                thundering = !thundering;
                thunderTime = thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(168000);
            }
            if (--rainTime <= 0) {
                raining = !raining;
                rainTime = raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(168000);
            }
        }
        rainLevel = Math.max(0, Math.min(1, rainLevel + (raining ? 0.01F : -0.01F)));
        thunderLevel = Math.max(0, Math.min(1, thunderLevel + (thundering ? 0.01F : -0.01F)));
    }

    public boolean isRainingTarget() {
        return raining;
    }

    // ---- ticking ----

    public void tick(BooleanSupplier hasTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTime, this));
        // Minecraft runs the weather cycle in every level whose dimension has sky light, and only
        // while the doWeatherCycle game rule is on; this stub runs it in the overworld alone, with
        // no rule check.
        if (dimension() == OVERWORLD)
            advanceWeatherCycle();
        gameTime++;
        // Minecraft also skips the night to morning here when enough players are asleep; this stub
        // has no sleep check.
        if (doDaylightCycle)
            dayTime++;
        List<LevelChunk> ticking = tickingChunks();
        for (LevelChunk chunk : ticking)
            tickChunk(chunk, randomTickSpeed);
        if (doMobSpawning)
            net.minecraft.world.level.NaturalSpawner.spawnForChunks(this, ticking);
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.isRemoved() || entity.isPassenger())
                continue;
            tickNonPassenger(entity);
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTime, this));
    }

    private List<LevelChunk> tickingChunks() {
        List<LevelChunk> ticking = new ArrayList<>();
        java.util.Set<Long> seen = new java.util.HashSet<>();
        for (ServerPlayer player : players) {
            // Minecraft picks ticking chunks by the simulation distance from the server settings,
            // not a fixed radius.
            ChunkPos center = new ChunkPos(player.blockPosition());
            for (int x = -TICK_RADIUS; x <= TICK_RADIUS; x++)
                for (int z = -TICK_RADIUS; z <= TICK_RADIUS; z++)
                    if (seen.add(ChunkPos.asLong(center.x + x, center.z + z)))
                        ticking.add(getChunk(center.x + x, center.z + z));
        }
        return ticking;
    }

    /** Snow settling while it rains (one column in 48 chunk ticks), then random ticks of the chunk's blocks. */
    public void tickChunk(LevelChunk chunk, int randomTickSpeed) {
        ChunkPos pos = chunk.getPos();
        // Only snow is placed in this stub; Minecraft's chunk tick also freezes water, fills
        // cauldrons and strikes lightning during thunderstorms.
        if (isRaining() && random.nextInt(48) == 0) {
            BlockPos top = getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                    new BlockPos(pos.getMinBlockX() + random.nextInt(16), 0, pos.getMinBlockZ() + random.nextInt(16)));
            if (getBiome(top).value().shouldSnow(this, top))
                setBlockAndUpdate(top, net.minecraft.world.level.block.Blocks.SNOW.defaultBlockState());
        }
        for (int i = 0; i < chunk.getSections().length; i++) {
            if (chunk.getSection(i).hasOnlyAir())
                continue;
            for (int n = 0; n < randomTickSpeed; n++) {
                BlockPos at = new BlockPos(pos.getMinBlockX() + random.nextInt(16), chunk.getSectionYFromSectionIndex(i) * 16 + random.nextInt(16),
                        pos.getMinBlockZ() + random.nextInt(16));
                net.minecraft.world.level.block.state.BlockState state = chunk.getBlockState(at);
                // Only block states get a random tick in this stub; Minecraft also random-ticks
                // the fluid state at the chosen position.
                if (state.isRandomlyTicking())
                    state.randomTick(this, at, random);
            }
        }
    }

    @Override
    public net.minecraft.world.level.storage.ServerLevelData getLevelData() {
        return new net.minecraft.world.level.storage.ServerLevelData() {
            public boolean isRaining() {
                return raining;
            }

            public boolean isHardcore() {
                return server.isHardcore();
            }

            public void setRainTime(int time) {
                rainTime = time;
            }

            public void setClearWeatherTime(int time) {
                clearWeatherTime = time;
            }
        };
    }

    private void tickNonPassenger(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled())
            return;
        if (entity instanceof Player player)
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
        entity.tick();
        if (entity instanceof Player player)
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        for (Entity passenger : entity.getPassengers())
            tickPassenger(entity, passenger);
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle)
            return;
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(passenger)).isCanceled())
            return;
        passenger.rideTick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(passenger));
        for (Entity next : passenger.getPassengers())
            tickPassenger(passenger, next);
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entity instanceof Mob mob && mob.isSpawnCancelled())
            return false;
        return addEntity(entity, false);
    }

    private boolean addEntity(Entity entity, boolean loadedFromDisk) {
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled())
            return false;
        entities.put(entity.getId(), entity);
        if (entity instanceof ServerPlayer player && !players.contains(player))
            players.add(player);
        return true;
    }

    public void addFreshEntityWithPassengers(Entity entity) {
        tryAddFreshEntityWithPassengers(entity);
    }

    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        if (!addFreshEntity(entity))
            return false;
        for (Entity passenger : entity.getPassengers())
            addFreshEntity(passenger);
        return true;
    }

    /** Stand-in: what /summon does for a mob before it joins: its spawn setup through NeoForge's hook, as a command spawn. */
    public void finalizeSpawnForCommand(Entity entity) {
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
            net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(mob, this, getCurrentDifficultyAt(mob.blockPosition()),
                    net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        }
    }

    @Override
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) != null) {
            if (entity instanceof ServerPlayer player)
                players.remove(player);
            entity.onRemovedFromLevel();
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                                                       double dx, double dy, double dz, double speed) {
        // This stub sends no packets and returns the requested count; Minecraft sends the
        // particles to nearby players and returns how many players received them.
        return count;
    }

    public void save() {
        dataStorage.save();
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putLong("Time", gameTime);
        tag.putLong("DayTime", dayTime);
        tag.putBoolean("raining", raining);
        tag.putBoolean("thundering", thundering);
        tag.putInt("rainTime", rainTime);
        tag.putInt("thunderTime", thunderTime);
        tag.putInt("clearWeatherTime", clearWeatherTime);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player || entity.isRemoved())
                continue;
            net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
            saved.putString("id", net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
            list.add(entity.saveWithoutId(saved));
        }
        tag.put("Entities", list);
        try {
            java.nio.file.Files.createDirectories(levelFile.getParent());
            net.minecraft.nbt.NbtIo.write(tag, levelFile);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public BlockPos getSharedSpawnPos() {
        // Minecraft reads the shared spawn position from the level data; this stub always uses the
        // top block at column 0, 0.
        return new BlockPos(0, getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
