// Stand-in for Minecraft 1.21.1: a thing in the world with position, motion, rotation, tags, persistent data,
// vehicle and passengers; it moves by its motion each tick, with gravity, and stops at solid blocks.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Models an entity with plain fields and a simple block-cell mover, leaving out much vanilla
 * behaviour such as fluid tracking, entity collisions and the synced flag byte.
 */
public abstract class Entity extends net.neoforged.neoforge.attachment.AttachmentHolder implements net.minecraft.network.syncher.SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean noPhysics;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private boolean noGravity;
    private boolean invisible;
    private boolean silent;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Component customName;
    protected final net.minecraft.network.syncher.SynchedEntityData entityData;
    public boolean hurtMarked;
    public boolean hasImpulse;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = type.getDimensions().makeBoundingBox(0, 0, 0);
        net.minecraft.network.syncher.SynchedEntityData.Builder builder = new net.minecraft.network.syncher.SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return level().registryAccess();
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public RandomSource getRandom() {
        return random;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    // ---- position and motion ----

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(position.x, position.y - 0.2, position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
        this.bb = getDimensions().makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(yRot);
        setXRot(xRot);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 motion) {
        setDeltaMovement(deltaMovement.add(motion));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Mth.clamp(xRot, -90.0F, 90.0F);
    }

    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float rot) {
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    /**
     * partialTick is ignored here; vanilla interpolates pitch and yaw from xRotO and yRotO by it.
     */
    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(xRot, yRot);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * Vanilla's base Entity returns 0.0 here and only subclasses such as LivingEntity add gravity;
     * this stub gives every entity 0.08.
     */
    protected double getDefaultGravity() {
        return 0.08;
    }

    public double getGravity() {
        return noGravity ? 0 : getDefaultGravity();
    }

    // ---- size ----

    public EntityDimensions getDimensions() {
        return getDimensions(getPose());
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public Pose getPose() {
        return Pose.STANDING;
    }

    // ---- synced data ----

    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    public net.minecraft.network.syncher.SynchedEntityData getEntityData() {
        return entityData;
    }

    @Override
    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public void refreshDimensions() {
        this.bb = getDimensions().makeBoundingBox(position);
    }

    public float getBbWidth() {
        return getDimensions().width();
    }

    public float getBbHeight() {
        return getDimensions().height();
    }

    public float getEyeHeight() {
        return getDimensions().eyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    /**
     * partialTick is ignored; vanilla interpolates the eye position between the old and current
     * coordinates.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    // ---- distance ----

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x;
        double dy = position.y - y;
        double dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- state ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null)
            return;
        this.removalReason = reason;
        ejectPassengers();
        stopRiding();
        if (level != null)
            level.removeEntity(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** NeoForge's hook, called as the entity leaves its level (removed or unloaded). */
    public void onRemovedFromLevel() {
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    /**
     * Checks only the water block in the feet cell, so waterlogged blocks and partial overlap
     * don't count, unlike vanilla's fluid-height tracking.
     */
    public boolean isInWater() {
        return level.getBlockState(blockPosition).is(net.minecraft.world.level.block.Blocks.WATER);
    }

    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    /**
     * There is no empty-stack or client-side check here; vanilla returns null in both cases
     * instead of spawning an item.
     */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack, float yOffset) {
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    public boolean isEyeInFluid(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        BlockPos eye = BlockPos.containing(position.x, getEyeY(), position.z);
        return level.getBlockState(eye).is(fluid == net.minecraft.tags.FluidTags.WATER ? net.minecraft.world.level.block.Blocks.WATER
                : fluid == net.minecraft.tags.FluidTags.LAVA ? net.minecraft.world.level.block.Blocks.LAVA : net.minecraft.world.level.block.Blocks.AIR);
    }

    public boolean isUnderWater() {
        return level.getBlockState(BlockPos.containing(position.x, getEyeY(), position.z)).is(net.minecraft.world.level.block.Blocks.WATER);
    }

    public boolean isInLava() {
        return level.getBlockState(blockPosition).is(net.minecraft.world.level.block.Blocks.LAVA);
    }

    /**
     * Always false here; vanilla reads shift and sprint from the entity's shared flags.
     */
    public boolean isShiftKeyDown() {
        return false;
    }

    public boolean isSprinting() {
        return false;
    }

    // ---- tags and data ----

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null)
            persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- vehicle and passengers ----

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public Entity getControllingPassenger() {
        return getFirstPassenger();
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.isPassenger())
            root = root.getVehicle();
        return root;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle)
            return false;
        for (Entity v = vehicle; v != null; v = v.vehicle)
            if (v == this)
                return false;
        if (!force && !vehicle.canAddPassenger(this))
            return false;
        if (isPassenger())
            stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void removeVehicle() {
        stopRiding();
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers))
            passenger.stopRiding();
    }

    /** The rider's point on this vehicle, from the vehicle's top. */
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return new Vec3(position.x, position.y + getBbHeight(), position.z);
    }

    protected void positionRider(Entity passenger) {
        Vec3 at = getPassengerRidingPosition(passenger);
        passenger.setPos(at.x, at.y - passenger.getVehicleAttachmentPoint(this).y, at.z);
    }

    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return Vec3.ZERO;
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null)
            vehicle.positionRider(this);
    }

    // ---- ticking and movement ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        xRotO = xRot;
        yRotO = yRot;
        // Fire-immune entities keep their fire ticks here, while vanilla burns them down by four
        // per tick; vanilla also skips this fire damage in lava and ticks fluids and portals,
        // which this stub leaves out.
        if (remainingFireTicks > 0 && !fireImmune()) {
            if (remainingFireTicks % 20 == 0 && !level.isClientSide)
                hurt(damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
        if (invulnerableTime > 0)
            invulnerableTime--;
        tickCount++;
    }


    /** Moves by the given amount, stopping at solid blocks on each axis (y first, then x, then z). */
    public void move(net.minecraft.world.entity.MoverType type, Vec3 amount) {
        if (noPhysics) {
            setPos(position.add(amount));
            return;
        }
        // Collision here probes whole block cells in steps of 0.05, so a mover can stop up to 0.05
        // short of a surface; vanilla collides exactly with block shapes and entities, may step
        // up, and orders x and z by which movement is larger rather than always x then z.
        double dy = collide(0, amount.y, 0);
        AABB box = bb.move(0, dy, 0);
        double dx = collideBox(box, amount.x, 0, 0);
        box = box.move(dx, 0, 0);
        double dz = collideBox(box, 0, 0, amount.z);
        boolean hitX = dx != amount.x;
        boolean hitZ = dz != amount.z;
        horizontalCollision = hitX || hitZ;
        verticalCollision = dy != amount.y;
        onGround = verticalCollision && amount.y < 0;
        setPos(position.x + dx, position.y + dy, position.z + dz);
        if (hitX || hitZ || verticalCollision)
            setDeltaMovement(hitX ? 0 : deltaMovement.x, verticalCollision ? 0 : deltaMovement.y, hitZ ? 0 : deltaMovement.z);
        if (onGround) {
            if (fallDistance > 0)
                checkFallDamage();
            fallDistance = 0;
        } else if (dy < 0)
            fallDistance -= (float) dy;
    }

    protected void checkFallDamage() {
    }

    private double collide(double x, double y, double z) {
        return collideBox(bb, x, y, z);
    }

    /** The part of one axis' movement that a box can make before it meets a solid block. */
    protected double collideBox(AABB box, double x, double y, double z) {
        double amount = x != 0 ? x : y != 0 ? y : z;
        if (amount == 0)
            return 0;
        double step = Math.signum(amount) * Math.min(Math.abs(amount), 0.05);
        double done = 0;
        while (Math.abs(done) < Math.abs(amount)) {
            double next = Math.abs(done + step) > Math.abs(amount) ? amount : done + step;
            AABB moved = box.move(x != 0 ? next : 0, y != 0 ? next : 0, z != 0 ? next : 0);
            if (collidesWithBlocks(moved))
                return done;
            done = next;
        }
        return amount;
    }

    /**
     * Any cell whose state blocks motion counts as a full cube; vanilla tests the real collision
     * shapes and the world border.
     */
    public boolean collidesWithBlocks(AABB box) {
        BlockPos min = BlockPos.containing(box.minX + 1.0E-7, box.minY + 1.0E-7, box.minZ + 1.0E-7);
        BlockPos max = BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(pos);
            if (state.blocksMotion())
                return true;
        }
        return false;
    }

    // ---- damage ----

    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    /**
     * Returns a new DamageSources on each call; vanilla returns the level's shared one.
     */
    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return new net.minecraft.world.damagesource.DamageSources();
    }

    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.EntityCapability<T, C> capability, C context) {
        return capability.getCapability(this, context);
    }

    public <T> T getCapability(net.neoforged.neoforge.capabilities.EntityCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    public boolean isInvulnerable() {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        // Ignores isSilent; vanilla plays nothing for a silent entity.
        if (level != null)
            level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Uses its own keys and a string UUID and saves no motion or fire state, whereas vanilla
        // writes Pos, Motion and Rotation lists and an int-array UUID, so the two formats don't
        // match.
        tag.putDouble("X", position.x);
        tag.putDouble("Y", position.y);
        tag.putDouble("Z", position.z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putString("UUID", uuid.toString());
        if (persistentData != null)
            tag.put("NeoForgeData", persistentData.copy());
        net.minecraft.nbt.ListTag tagList = new net.minecraft.nbt.ListTag();
        for (String t : tags)
            tagList.add(net.minecraft.nbt.StringTag.valueOf(t));
        tag.put("Tags", tagList);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        yRot = tag.getFloat("YRot");
        xRot = tag.getFloat("XRot");
        if (tag.contains("UUID"))
            uuid = UUID.fromString(tag.getString("UUID"));
        if (tag.contains("NeoForgeData"))
            persistentData = tag.getCompound("NeoForgeData").copy();
        tags.clear();
        net.minecraft.nbt.ListTag tagList = tag.getList("Tags", 8);
        for (int i = 0; i < tagList.size(); i++)
            tags.add(tagList.getString(i));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", getX())
                + ", y=" + String.format("%.2f", getY()) + ", z=" + String.format("%.2f", getZ()) + "]";
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
