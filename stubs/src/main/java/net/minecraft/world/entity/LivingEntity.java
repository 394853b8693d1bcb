// Stand-in for Minecraft 1.21.1: an entity with health, effects, attributes and equipment; it takes damage
// through NeoForge's damage events, dies and drops its loot.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public int deathTime;
    public int hurtTime;
    protected boolean dead;
    protected LivingEntity lastHurtByMob;
    protected int lastHurtByMobTimestamp;
    private LivingEntity killCredit;
    public float yBodyRot;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    public boolean swinging;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private float absorption;
    protected net.minecraft.world.entity.ai.Brain<?> brain;
    private int airSupply = 300;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        net.minecraft.nbt.NbtOps ops = net.minecraft.nbt.NbtOps.INSTANCE;
        this.brain = makeBrain(new com.mojang.serialization.Dynamic<>(ops, ops.createMap(Map.of(ops.createString("memories"), ops.emptyMap()))));
    }

    // ---- brain ----

    protected net.minecraft.world.entity.ai.Brain.Provider<?> brainProvider() {
        return net.minecraft.world.entity.ai.Brain.provider(List.of(), List.of());
    }

    protected net.minecraft.world.entity.ai.Brain<?> makeBrain(com.mojang.serialization.Dynamic<?> dynamic) {
        return brainProvider().makeBrain(dynamic);
    }

    public net.minecraft.world.entity.ai.Brain<?> getBrain() {
        return brain;
    }

    /** Whether a ray from eye to eye passes no collision block (and the other is within 128 blocks). */
    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level() || entity.distanceToSqr(this) > 128.0 * 128.0)
            return false;
        return level().clip(new net.minecraft.world.level.ClipContext(getEyePosition(), entity.getEyePosition(),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                .getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.SCALE).add(Attributes.STEP_HEIGHT);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public float getScale() {
        AttributeInstance scale = getAttribute(Attributes.SCALE);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    @Override
    public EntityDimensions getDimensions() {
        return super.getDimensions().scale(getScale());
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /**
     * No heal event is posted in this stub, unlike the NeoForge game, where a listener can change
     * or cancel the amount.
     */
    public void heal(float amount) {
        if (getHealth() > 0)
            setHealth(getHealth() + amount);
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorption = Math.max(0, amount);
    }

    /** Attributes before health, as the game reads them, so a raised max health holds the saved health. */
    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("attributes", attributes.save());
        tag.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        attributes.load(tag.getList("attributes", 10));
        if (tag.contains("Health"))
            setHealth(tag.getFloat("Health"));
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0;
    }

    /**
     * Always false in this stub, whereas the game returns true for entity types tagged for
     * inverted healing and harm, such as the undead.
     */
    public boolean isInvertedHealAndHarm() {
        return false;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(activeEffects.values());
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (!canBeAffected(instance))
            return false;
        MobEffectInstance old = activeEffects.get(instance.getEffect());
        if (old == null) {
            activeEffects.put(instance.getEffect(), instance);
            instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
            instance.onEffectStarted(this);
            instance.getEffect().value().onEffectAdded(this, instance.getAmplifier());
            return true;
        }
        if (old.update(instance)) {
            old.getEffect().value().removeAttributeModifiers(attributes);
            old.getEffect().value().addAttributeModifiers(attributes, old.getAmplifier());
            return true;
        }
        return false;
    }

    public void forceAddEffect(MobEffectInstance instance, Entity source) {
        MobEffectInstance old = activeEffects.put(instance.getEffect(), instance);
        if (old != null)
            old.getEffect().value().removeAttributeModifiers(attributes);
        instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
    }

    /**
     * Every effect applies in this stub, whereas the game refuses some by entity type tag and lets
     * a NeoForge applicability event veto it.
     */
    public boolean canBeAffected(MobEffectInstance instance) {
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null)
            removed.getEffect().value().removeAttributeModifiers(attributes);
        return removed != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        for (Holder<MobEffect> effect : List.copyOf(activeEffects.keySet()))
            removeEffect(effect);
        return any;
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : List.copyOf(activeEffects.values()))
            if (activeEffects.get(instance.getEffect()) == instance && !instance.tick(this, () -> {
            }))
                removeEffect(instance.getEffect());
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD})
            armor.add(getItemBySlot(slot));
        return armor;
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isHolding(net.minecraft.world.item.Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    public void swing(InteractionHand hand) {
        this.swinging = true;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swing(hand);
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    // ---- using items ----

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            this.useItem = stack;
            this.usedHand = hand;
            // The use length is fixed at 72000 ticks and no start event is posted in this stub,
            // whereas the game takes the stack's own use duration.
            this.useItemRemaining = 72000;
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        // The ticks are counted against the fixed 72000 here, whereas the game subtracts from the
        // stack's use duration.
        return isUsingItem() ? 72000 - useItemRemaining : 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public void releaseUsingItem() {
        if (isUsingItem())
            useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    /** The ammunition this entity would fire from the weapon; none by default. */
    public ItemStack getProjectile(ItemStack weapon) {
        return ItemStack.EMPTY;
    }

    /** A raised shield stops damage that comes from in front. */
    public boolean isDamageSourceBlocked(DamageSource source) {
        Vec3 from = source.getSourcePosition();
        if (!isBlocking() || from == null)
            return false;
        Vec3 to = from.subtract(position()).normalize();
        return to.dot(calculateViewVector(0.0F, getYHeadRot())) > 0.0;
    }

    public boolean isBlocking() {
        return isUsingItem() && useItem.getItem() instanceof net.minecraft.world.item.ShieldItem && getTicksUsingItem() >= 5;
    }

    protected void updatingUsingItem() {
        if (isUsingItem() && useItemRemaining > 0)
            useItemRemaining = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining)).getDuration() - 1;
    }

    // ---- damage and death ----

    public DamageSources damageSources() {
        // Builds a new DamageSources on each call in this stub, whereas the game returns the
        // level's shared one.
        return new DamageSources();
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public LivingEntity getKillCredit() {
        return killCredit != null ? killCredit : lastHurtByMob;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying())
            return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled())
            return false;
        amount = incoming.getAmount();
        if (amount > 0 && isDamageSourceBlocked(source))
            return false;
        // Here every hit is dropped while more than 10 invulnerable ticks remain, whereas the game
        // still applies the part of a stronger hit that exceeds the last one.
        if (invulnerableTime > 10)
            return false;
        invulnerableTime = 20;
        hurtTime = 10;
        if (source.getEntity() instanceof LivingEntity attacker)
            setLastHurtByMob(attacker);
        actuallyHurt(source, amount);
        if (isDeadOrDying())
            die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        // Armor always reduces damage in this stub, whereas the game skips it for damage types
        // tagged to bypass armor; this stub also leaves out the Resistance effect and protection
        // enchantments.
        float afterArmor = amount * (1.0F - Math.min(20.0F, Math.max(armor / 5.0F, armor - 4.0F * amount / (toughness + 8.0F))) / 25.0F);
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, afterArmor));
        float damage = Math.max(0, pre.getNewDamage());
        float absorbed = Math.min(absorption, damage);
        absorption -= absorbed;
        damage -= absorbed;
        if (damage > 0)
            setHealth(getHealth() - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, damage));
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead)
            return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled())
            return;
        dead = true;
        killCredit = getKillCredit();
        dropAllDeathLoot(source);
    }

    protected void dropAllDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        dropCustomDeathLoot(source, drops);
        // Here any recorded mob attacker sets the recently-hit flag, whereas in the game only a
        // recent hit by a player sets it; no loot table is rolled here.
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByMob != null));
        if (!event.isCanceled())
            for (ItemEntity drop : event.getDrops())
                level().addFreshEntity(drop);
    }

    /** Drops this entity's own loot (its equipment, by the subclass's chances) into the list. */
    protected void dropCustomDeathLoot(DamageSource source, List<ItemEntity> drops) {
    }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        ItemEntity item = new ItemEntity(level(), getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
        return item;
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide)
            tickEffects();
        // Under water the air runs out (below 0 the game drowns it); out of it, it refills.
        airSupply = isEyeInFluid(net.minecraft.tags.FluidTags.WATER) ? airSupply - 1 : Math.min(airSupply + 4, 300);
        updatingUsingItem();
        aiStep();
        if (hurtTime > 0)
            hurtTime--;
        if (isDeadOrDying())
            tickDeath();
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved())
            remove(RemovalReason.KILLED);
    }

    public void aiStep() {
        if (!level().isClientSide)
            serverAiStep();
        if (jumping && isInWater())
            setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
        else if (jumping && onGround())
            jumpFromGround();
        travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    public float getSpeed() {
        // Reads the movement speed attribute each time, whereas the game returns a stored speed
        // that setSpeed writes.
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    /**
     * An empty body in this stub, so the value is kept only where an override such as Mob's stores
     * it.
     */
    public void setSpeed(float speed) {
    }

    protected float getJumpPower() {
        return 0.42F;
    }

    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, getJumpPower(), getDeltaMovement().z);
        setOnGround(false);
    }

    /** Moves by the motion, with gravity and friction; input from zza (forward) steers along the body yaw. */
    public void travel(Vec3 input) {
        Vec3 motion = getDeltaMovement();
        // As the game does: falling with slow falling, gravity is at most 0.01 and no fall builds up.
        boolean slowFalling = motion.y <= 0 && hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING);
        if (slowFalling)
            fallDistance = 0;
        if (input.z != 0 || input.x != 0) {
            float yaw = getYRot() * ((float) Math.PI / 180F);
            double speed = onGround() && !isInWater() ? getSpeed() * 0.21600002F / (0.6F * 0.6F * 0.6F) : 0.02;
            double fx = input.x * Math.cos(yaw) - input.z * Math.sin(yaw);
            double fz = input.z * Math.cos(yaw) + input.x * Math.sin(yaw);
            motion = motion.add(fx * speed, 0, fz * speed);
        }
        setDeltaMovement(motion);
        move(MoverType.SELF, getDeltaMovement());
        // As the game does: gravity and drag after the move; water drags more and pulls a quarter as hard.
        boolean inWater = isInWater();
        double gravity = isNoGravity() ? 0 : inWater ? getGravity() / 4 : slowFalling ? Math.min(getGravity(), 0.01) : getGravity();
        double friction = inWater ? 0.8 : onGround() ? 0.6 * 0.91 : 0.91;
        Vec3 moved = getDeltaMovement();
        setDeltaMovement(moved.x * friction, (moved.y - gravity) * (inWater ? 0.8 : 0.98), moved.z * friction);
    }

    @Override
    protected void checkFallDamage() {
        int damage = (int) Math.ceil(fallDistance - 3.0F);
        if (damage > 0)
            hurt(damageSources().fall(), damage);
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float rot) {
        yHeadRot = rot;
    }

    public void setYBodyRot(float rot) {
        yBodyRot = rot;
    }
}
