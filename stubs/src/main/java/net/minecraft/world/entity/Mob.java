// Stand-in for Minecraft 1.21.1: an AI-driven living entity with a target, equipment drop chances and persistence.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private boolean aggressive;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    public final net.minecraft.world.entity.ai.goal.GoalSelector goalSelector = new net.minecraft.world.entity.ai.goal.GoalSelector();
    public final net.minecraft.world.entity.ai.goal.GoalSelector targetSelector = new net.minecraft.world.entity.ai.goal.GoalSelector();
    protected net.minecraft.world.entity.ai.control.MoveControl moveControl;
    protected net.minecraft.world.entity.ai.control.LookControl lookControl;
    protected net.minecraft.world.entity.ai.control.JumpControl jumpControl;
    protected net.minecraft.world.entity.ai.navigation.PathNavigation navigation;
    private final net.minecraft.world.entity.ai.sensing.Sensing sensing;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new net.minecraft.world.entity.ai.control.MoveControl(this);
        this.lookControl = new net.minecraft.world.entity.ai.control.LookControl(this);
        this.jumpControl = new net.minecraft.world.entity.ai.control.JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new net.minecraft.world.entity.ai.sensing.Sensing(this);
        if (level != null && !level.isClientSide)
            registerGoals();
    }

    protected void registerGoals() {
    }

    protected net.minecraft.world.entity.ai.navigation.PathNavigation createNavigation(Level level) {
        return new net.minecraft.world.entity.ai.navigation.GroundPathNavigation(this, level);
    }

    public net.minecraft.world.entity.ai.navigation.PathNavigation getNavigation() {
        return navigation;
    }

    public net.minecraft.world.entity.ai.control.MoveControl getMoveControl() {
        return moveControl;
    }

    public net.minecraft.world.entity.ai.control.LookControl getLookControl() {
        return lookControl;
    }

    public net.minecraft.world.entity.ai.control.JumpControl getJumpControl() {
        return jumpControl;
    }

    public net.minecraft.world.entity.ai.sensing.Sensing getSensing() {
        return sensing;
    }

    /** Sets the forward input with the speed, as the move control drives it. */
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        this.zza = speed;
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        // Sets the target directly, whereas the NeoForge game first posts a change-target event
        // that can cancel or replace it.
        this.target = target;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, 0.085F);
    }

    // ---- spawning ----

    private boolean spawnCancelled;

    /** The mob's own spawn setup (plain here: the data passes through); called through EventHooks.finalizeMobSpawn. */
    public SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty,
                                        MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        // The game also gives a random follow-range bonus here and may make the mob left-handed.
        return spawnGroupData;
    }

    /** Whether the mob may spawn where it stands (the light test for monsters). */
    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }

    public boolean checkSpawnObstruction(net.minecraft.world.level.LevelReader level) {
        // Only liquid is tested in this stub, whereas the game also requires that no other
        // entity's collision box overlaps.
        return !level.containsAnyLiquid(getBoundingBox());
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    public void setSpawnCancelled(boolean cancel) {
        this.spawnCancelled = cancel;
    }

    public boolean isNoAi() {
        // Always false in this stub, whereas the game reads the NoAI flag from the entity's data.
        return false;
    }

    @Override
    protected final void serverAiStep() {
        sensing.tick();
        if ((tickCount + getId()) % 2 != 0 && tickCount > 1) {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        } else {
            targetSelector.tick();
            goalSelector.tick();
        }
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Deals only the attack damage attribute, whereas the game also applies knockback and
        // enchantment effects.
        return target.hurt(damageSources().mobAttack(this), damage);
    }

    /** No mob here is held to a home area, so every position is within its restriction. */
    public boolean isWithinRestriction(net.minecraft.core.BlockPos pos) {
        return true;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        return getBoundingBox().inflate(0.8, 0, 0.8).intersects(entity.getBoundingBox());
    }

    @Override
    protected void dropCustomDeathLoot(DamageSource source, List<ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty() && random.nextFloat() < getEquipmentDropChance(slot)) {
                // Unlike the game, items dropped by chance keep full durability here, and items
                // with Curse of Vanishing still drop.
                ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack.copy());
                item.setDefaultPickUpDelay();
                drops.add(item);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Drop chances are not saved in this stub, whereas the game stores them with the
        // equipment.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.put("HandItems", saveItems(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND));
        tag.put("ArmorItems", saveItems(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD));
    }

    private net.minecraft.nbt.ListTag saveItems(EquipmentSlot... slots) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (EquipmentSlot slot : slots)
            list.add(getItemBySlot(slot).save(registryAccess(), new CompoundTag()));
        return list;
    }

    private void loadItems(net.minecraft.nbt.ListTag list, EquipmentSlot... slots) {
        for (int i = 0; i < list.size() && i < slots.length; i++)
            setItemSlot(slots[i], ItemStack.parseOptional(registryAccess(), list.getCompound(i)));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        loadItems(tag.getList("HandItems", 10), EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
        loadItems(tag.getList("ArmorItems", 10), EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
    }
}
