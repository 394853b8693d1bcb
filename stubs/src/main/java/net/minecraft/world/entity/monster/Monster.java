// Stand-in for Minecraft 1.21.1: a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** Not in peaceful, dark enough, on a block mobs can spawn on. */
    public static boolean checkMonsterSpawnRules(EntityType<? extends Monster> type, net.minecraft.world.level.ServerLevelAccessor level,
                                                 net.minecraft.world.entity.MobSpawnType spawnType, net.minecraft.core.BlockPos pos,
                                                 net.minecraft.util.RandomSource random) {
        return level.getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL && isDarkEnoughToSpawn(level, pos, random)
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), net.minecraft.core.Direction.UP);
    }

    /** Sky light under a roll of 32, no block light, and the raw brightness under a roll of 8 (the overworld's values). */
    public static boolean isDarkEnoughToSpawn(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.core.BlockPos pos,
                                              net.minecraft.util.RandomSource random) {
        if (level.getBrightness(net.minecraft.world.level.LightLayer.SKY, pos) > random.nextInt(32))
            return false;
        return level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, pos) <= 0 && level.getMaxLocalRawBrightness(pos) <= random.nextInt(8);
    }

    /** Monsters avoid light: the walk-target test of a monster fails above light 12. */
    @Override
    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor level, net.minecraft.world.entity.MobSpawnType spawnType) {
        return level.getMaxLocalRawBrightness(blockPosition()) <= 12;
    }

    public static AttributeSupplier.Builder createMonsterAttributes() {
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE);
    }

    /** A bow or crossbow fires arrows held in the other hand, else a plain arrow. */
    @Override
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof BowItem) && !(weapon.getItem() instanceof CrossbowItem))
            return ItemStack.EMPTY;
        ItemStack other = getMainHandItem() == weapon ? getOffhandItem() : getMainHandItem();
        return other.is(Items.ARROW) ? other : new ItemStack(Items.ARROW);
    }
}
