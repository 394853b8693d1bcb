/*
 * Lets a mob that has an attack target throw one splash potion per run. It picks the first option
 * that applies: weaken or harm a close enemy, heal a hurt nearby Zombie with a Harming potion,
 * buff the allied Zombie nearest the enemy, or slow or poison the enemy. Persistent data holds a
 * countdown that the start check decrements and a just-thrown flag. start sets that flag and the
 * 400 cooldown and throws at once, and canStillUse keeps the run alive until the 5-tick duration
 * expires, when stop removes the flag. While the flag is set, other mobs within 8 blocks see it
 * and take a 40-check cooldown.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.utils.ModUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;

public class PotionThrowBehavior extends Behavior<Mob> {

    private static final String KEY_COOLDOWN = ModUtils.KeyWraps("potion_throw_cooldown");
    // 保护机制：如果刚刚丢过药水，记录一下，避免连环丢炸弹
    private static final String KEY_JUST_THROWN = ModUtils.KeyWraps("just_thrown_potion");

    // 基础冷却
    private static final int MAX_COOLDOWN = 400; // 20秒
    private static final int SHORT_COOLDOWN = 40; // 2秒

    public PotionThrowBehavior() {
        // The run needs an ATTACK_TARGET memory and lasts 5 ticks, which is how long the
        // just-thrown flag stays visible.
        super(Map.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), 5);
    }

    private int getCooldown(Mob mob) {
        return mob.getPersistentData().getInt(KEY_COOLDOWN);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_COOLDOWN, val);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // The countdown falls by one per start check, so MAX_COOLDOWN and SHORT_COOLDOWN count
        // checks rather than wall-clock ticks.
        int cd = getCooldown(mob);
        if (cd > 0) {
            setCooldown(mob, cd - 1);
            return false;
        }

        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;

        // 检查附近是否有同类刚刚扔了药水
        if (hasNearbyZombieJustThrown(level, mob)) {
            // Backing off sets only the short cooldown, so this mob checks again soon after a
            // neighbour's flag clears.
            setCooldown(mob, SHORT_COOLDOWN);
            return false;
        }

        // 随机性：有 35% 的概率在处于战斗状态时尝试使用
        return mob.getRandom().nextFloat() < 0.35f;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // 单次行为：只在 start 投掷一次，运行到 5 tick 超时结束，让刚投掷标记留给附近同类看到
        return true;
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        // 设置长冷却
        setCooldown(mob, MAX_COOLDOWN);

        // 标记自己刚刚投掷
        mob.getPersistentData().putBoolean(KEY_JUST_THROWN, true);

        // KEY_JUST_THROWN is set just above and removed in stop, which follows when the 5-tick run
        // times out, so nearby Zombies see it in their start checks meanwhile.
        execute(level, mob);
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        // 结束后清除瞬时标记
        mob.getPersistentData().remove(KEY_JUST_THROWN);
    }

    private void execute(ServerLevel level, Mob mob) {
        LivingEntity enemy = mob.getTarget();
        if (enemy == null) return;

        // Thresholds compare squared distances: 25.0 is 5 blocks and 49.0 is 7 blocks.
        double ds = mob.distanceToSqr(enemy);

        // 1. 优先选择：减益敌人 (距离 < 5格 且有视线)
        if (ds < 25.0 && mob.getSensing().hasLineOfSight(enemy)) {
            // 优先尝试虚弱，其次伤害
            Holder<Potion> potion = !enemy.hasEffect(MobEffects.WEAKNESS) ? Potions.WEAKNESS : Potions.HARMING;
            // Weakness is tried first, and Harming is used only once the enemy is already
            // weakened; the pitch only changes the throw sound.
            throwPotion(level, mob, potion, enemy, potion == Potions.WEAKNESS ? 0.8F : 0.5F);
            return;
        }

        // 2. 次优选择：治疗友方 (血量 < 70%)
        // 寻找附近血量低的僵尸
        LivingEntity ally = findInjuredAlly(level, mob);
        // Harming heals undead, so the hurt ally is treated rather than damaged.
        if (ally != null) {
            // 强效伤害 II（对亡灵为治疗）
            throwPotion(level, mob, Potions.STRONG_HARMING, ally, 1.1F);
            return;
        }

        // 3. 战术选择：加强前排 (寻找离敌人最近且有视线的友军)
        LivingEntity frontline = findFrontlineAlly(level, mob, enemy);
        if (frontline != null) {
            Holder<Potion> buff = getSuitableBuff(frontline);
            if (buff != null) {
                throwPotion(level, mob, buff, frontline, 1.0F);
                return;
            }
        }

        // 4. 保底：干扰敌人 (如果没有其他可做的且有机会)
        if (mob.getSensing().hasLineOfSight(enemy)) {
            // For example, an enemy 6 blocks away (36 squared) without poison skips step 1 and,
            // with no hurt or frontline allies, gets Poison, because 36 is not above 49; if
            // neither branch applies, nothing is thrown, but the long cooldown was already set in
            // start.
            if (!enemy.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && ds > 49.0) {
                // 远距离先减速
                throwPotion(level, mob, Potions.SLOWNESS, enemy, 0.6F);
            } else if (!enemy.hasEffect(MobEffects.POISON)) {
                // 没中毒就补一刀
                throwPotion(level, mob, Potions.POISON, enemy, 0.7F);
            }
        }
    }

    // --- 协调与投掷逻辑 ---

    private void throwPotion(ServerLevel level, Mob mob, Holder<Potion> potion, LivingEntity target, float pitch) {
        ItemStack stack = new ItemStack(Items.SPLASH_POTION);
        // A splash potion item carrying the chosen potion is built for each throw; nothing is
        // taken from the mob.
        stack.set(DataComponents.POTION_CONTENTS,new PotionContents(potion));

        // 播放挥手动画
        mob.swing(InteractionHand.MAIN_HAND);

        // 投掷
        ThrownPotion tp = new ThrownPotion(level, mob);
        tp.setItem(stack);

        // 瞄准逻辑
        tp.setPos(mob.getEyePosition().x, mob.getEyePosition().y - 0.2, mob.getEyePosition().z);
        // The aim point is the middle of the target's height, and the throw starts just below the
        // thrower's eyes.
        Vec3 targetPos = target.position().add(0, target.getBbHeight() / 2, 0);
        Vec3 dir = targetPos.subtract(tp.position()).normalize();

        // The direction is a unit vector from the spawn point, sent at speed 1.2 with 2.0
        // inaccuracy, with no allowance for the arc of the flight.
        tp.shoot(dir.x, dir.y, dir.z, 1.2F, 2.0F);

        level.addFreshEntity(tp);

        // 播放音效 (pitch 为音调)
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.WITCH_THROW, SoundSource.HOSTILE, 1.0F, pitch);
    }

    // --- 友军索敌逻辑 ---

    private LivingEntity findInjuredAlly(ServerLevel level, Mob mob) {
        // Only Zombies and their subclasses within 12 blocks count, excluding the thrower itself.
        List<Zombie> allies = level.getEntitiesOfClass(Zombie.class,
                mob.getBoundingBox().inflate(12.0),
                z -> z != mob && z.isAlive());

        // An ally under 70% health qualifies, and the one nearest the thrower is chosen.
        return allies.stream()
                .filter(a -> a.getHealth() < a.getMaxHealth() * 0.7f)
                .min(Comparator.comparingDouble(mob::distanceToSqr))
                .orElse(null);
    }

    private LivingEntity findFrontlineAlly(ServerLevel level, Mob mob, LivingEntity enemy) {
        // Candidates must see the enemy, be within 10 blocks of it and lack at least one of Speed
        // and Strength; the one nearest the enemy wins.
        List<Zombie> allies = level.getEntitiesOfClass(Zombie.class,
                mob.getBoundingBox().inflate(16.0),
                z -> z != mob && z.isAlive());

        // 找一个离敌人最近的、且还在攻击范围附近的友军
        return allies.stream()
                .filter(a -> a.getSensing().hasLineOfSight(enemy))
                .filter(a -> a.distanceToSqr(enemy) < 100.0) // 必须在敌人10格内
                .filter(a -> !a.hasEffect(MobEffects.MOVEMENT_SPEED) || !a.hasEffect(MobEffects.DAMAGE_BOOST)) // 避免重复给Buff
                .min(Comparator.comparingDouble(a -> a.distanceToSqr(enemy)))
                .orElse(null);
    }

    private Holder<Potion> getSuitableBuff(LivingEntity ally) {
        // Fire resistance comes first, but only while the ally burns without it; after that
        // Strength II, then Swiftness, and null if the ally has both.
        if (ally.isOnFire() && !ally.hasEffect(MobEffects.FIRE_RESISTANCE)) return Potions.FIRE_RESISTANCE;
        if (!ally.hasEffect(MobEffects.DAMAGE_BOOST)) return Potions.STRONG_STRENGTH;
        if (!ally.hasEffect(MobEffects.MOVEMENT_SPEED)) return Potions.SWIFTNESS;
        return null;
    }

    private boolean hasNearbyZombieJustThrown(ServerLevel level, Mob mob) {
        // 检查周围 8 格内是否有其他僵尸刚刚进入“投掷后”状态
        return !level.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(8.0),
                e -> e != mob && e instanceof Zombie
                        && e.getPersistentData().getBoolean(KEY_JUST_THROWN)).isEmpty();
    }
}
