// Stand-in for Minecraft 1.21.1: the zombie.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /** Zombies catch fire in daylight under open sky unless a helmet or water shields them. */
    @Override
    public void aiStep() {
        // A helmet here simply blocks burning, while in the game the helmet takes durability
        // damage instead.
        if (isAlive() && isSunBurnTick())
            igniteForSeconds(8.0F);
        super.aiStep();
    }

    protected boolean isSunBurnTick() {
        if (level().isClientSide || !level().isDay() || isInWater() || !getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).isEmpty())
            return false;
        // Fixed odds of 1.2 in 30 replace the game's brightness-scaled odds, and rain gives no
        // shelter here as it does in the game.
        return level().canSeeSky(net.minecraft.core.BlockPos.containing(getX(), getEyeY(), getZ())) && random.nextFloat() * 30.0F < 1.2F;
    }

    public Zombie(Level level) {
        this(EntityType.ZOMBIE, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.FOLLOW_RANGE, 35.0).add(Attributes.MOVEMENT_SPEED, 0.23F)
                .add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.ARMOR, 2.0).add(Attributes.SPAWN_REINFORCEMENTS_CHANCE);
    }

    @Override
    public boolean isInvertedHealAndHarm() {
        return true;
    }

    /** Zombies always hand on their group data (the game rolls babies and jockeys into it; the stand-in's are adults). */
    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty, net.minecraft.world.entity.MobSpawnType spawnType,
            net.minecraft.world.entity.SpawnGroupData spawnGroupData) {
        spawnGroupData = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        return spawnGroupData != null ? spawnGroupData : new ZombieGroupData(false, true);
    }

    public static class ZombieGroupData implements net.minecraft.world.entity.SpawnGroupData {
        public final boolean isBaby;
        public final boolean canSpawnJockey;

        public ZombieGroupData(boolean isBaby, boolean canSpawnJockey) {
            this.isBaby = isBaby;
            this.canSpawnJockey = canSpawnJockey;
        }
    }

    public boolean isBaby() {
        return false;
    }
}
