/*
 * Lets a wounded mob eat food it holds or pulls from its virtual inventory, then heals it and
 * grants effects. checkExtraStartConditions gates on config and health and may move food into the
 * main hand. start begins the use animation, and tick counts eating ticks in the mob's persistent
 * data and settles the meal at EAT_DURATION. canStillUse then fails, so stop clears the counter.
 * The food consumed is whatever hand getFoodHand finds when the count completes.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EatGoldenAppleBehavior extends Behavior<Mob> {
    /**
     * Per-mob eat counter, kept in the mob's persistent data tag so each mob carries its own
     * progress; start resets it to 0.
     */
    private static final String KEY_EAT_TICK = ModUtils.KeyWraps("food_eat_tick");
    /**
     * Ticks of eating before effects apply; with a sound on every fourth tick, a full meal plays 8
     * eat sounds (ticks 4, 8, ..., 32).
     */
    private static final int EAT_DURATION = 32; // 默认食用时间

    public EatGoldenAppleBehavior() {
        // No required memories; the 40 passed to Behavior is the run length in ticks, longer than
        // EAT_DURATION so the meal can finish before the time limit stops the run.
        super(Map.of(), 40);
    }

    private int getEatTick(Mob mob) {
        return mob.getPersistentData().getInt(KEY_EAT_TICK);
    }

    private void setEatTick(Mob mob, int value) {
        mob.getPersistentData().putInt(KEY_EAT_TICK, value);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        if (!ConfigData.isDayEnable("golden_apple") || !ConfigData.isModeEnable("golden_apple_enable")) return false;

        // Ratio of current to maximum health; exactly 0.6 still qualifies, e.g. 12 of 20 passes
        // but 13 of 20 (0.65) does not.
        float hp = mob.getHealth() / mob.getMaxHealth();
        if (hp > 0.6F) return false; // 血量不高于60%才执行

        // 检查手上有没有东西可吃，或者背包里有没有可吃的食物
        return getFoodHand(mob) != null || tryEquipFromInventory(mob);
    }

    /**
     * Main hand wins over off hand; null means neither hand holds an edible stack, which ends the
     * run in canStillUse and makes applyEffects do nothing.
     */
    private InteractionHand getFoodHand(Mob mob) {
        if (isEdible(mob.getItemInHand(InteractionHand.MAIN_HAND))) return InteractionHand.MAIN_HAND;
        if (isEdible(mob.getItemInHand(InteractionHand.OFF_HAND))) return InteractionHand.OFF_HAND;
        return null;
    }

    private boolean isEdible(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Any item with food properties counts, so ordinary food is accepted as well as golden
        // apples.
        return stack.getFoodProperties(null) != null;
    }

    // 使用统一接口操作背包
    private boolean tryEquipFromInventory(Mob mob) {
        // Search order is enchanted golden apple, then golden apple, then the first edible stack
        // found; each successful swap is written back with saveToNBT before returning true, and
        // false means there is no inventory or no food in it.
        if (!ZombieVirtualInventory.hasInventory(mob)) return false;

        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv == null) return false;

        // 1. 优先找金苹果
        if (inv.hasItem(Items.ENCHANTED_GOLDEN_APPLE, 1)) {
            inv.swapToHand(InteractionHand.MAIN_HAND, Items.ENCHANTED_GOLDEN_APPLE);
            inv.saveToNBT(); // 刷写到 NBT
            return true;
        }
        if (inv.hasItem(Items.GOLDEN_APPLE, 1)) {
            inv.swapToHand(InteractionHand.MAIN_HAND, Items.GOLDEN_APPLE);
            inv.saveToNBT(); // 刷写到 NBT
            return true;
        }

        // 2. 找一般食物
        ItemStack foodStack = inv.findFirst(this::isEdible);
        if (!foodStack.isEmpty()) {
            inv.swapToHand(InteractionHand.MAIN_HAND, foodStack.getItem());
            inv.saveToNBT(); // 刷写到 NBT
            return true;
        }

        return false;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // Fails once the hand is emptied or the counter reaches EAT_DURATION, which happens on the
        // same tick applyEffects runs, so the effects are granted once per run.
        return getFoodHand(mob) != null && getEatTick(mob) < EAT_DURATION;
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        // Resetting here discards any count left from an earlier interrupted run.
        setEatTick(mob, 0);
        var hand = getFoodHand(mob);
        if (hand != null) {
            mob.startUsingItem(hand); // 强制开始使用物品
        }
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        // The counter advances by one per tick, so the meal completes on the 32nd tick after
        // start.
        int eatTick = getEatTick(mob) + 1;
        setEatTick(mob, eatTick);

        // 视觉表现
        if (eatTick % 4 == 0) {
            mob.playSound(SoundEvents.GENERIC_EAT, 0.5F, 1.0F);
        }

        // 吃完了，结算！
        if (eatTick >= EAT_DURATION) {
            applyEffects(level, mob);
        }
    }

    /**
     * The hand is looked up again at completion, so the stack eaten is whichever hand holds food
     * now; if the food was lost mid-meal, nothing is consumed or granted.
     */
    private void applyEffects(ServerLevel level, Mob mob) {
        var hand = getFoodHand(mob);
        if (hand == null) return;
        ItemStack stack = mob.getItemInHand(hand);

        // 根据不同类型的苹果给予不同效果
        if (stack.is(Items.ENCHANTED_GOLDEN_APPLE)) { // 附魔金苹果
            mob.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 400, 1)); // 恢复 II
            mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 6000, 0)); // 抗性 I
            mob.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0)); // 抗火
            mob.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 3)); // 伤害吸收 IV
            mob.heal(10.0F);
        } else if (stack.is(Items.GOLDEN_APPLE)) { // 普通金苹果
            mob.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1)); // 恢复 II（约 5 秒）
            mob.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 0)); // 伤害吸收 (2份黄心)
            mob.heal(4.0F);
        } else {
            // 自定义食物或普通食物
            var properties = stack.getFoodProperties(mob);
            if (properties != null) {
                // Heals by the food's nutrition value, e.g. nutrition 6 restores 6 health points
                // (three hearts).
                mob.heal(properties.nutrition());
                // 触发食物原版自带的效果（如果有）
                for (var pair : properties.effects()) {
                    // Each listed effect is rolled on its own against its probability, so an
                    // effect with probability 0.3 lands about three times in ten.
                    if (level.random.nextFloat() < pair.probability()) {
                        mob.addEffect(new MobEffectInstance(pair.effect()));
                    }
                }
            }
        }

        // 扣除食物
        stack.shrink(1);
        mob.playSound(SoundEvents.PLAYER_BURP, 0.5F, 1.0F);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, mob.getX(), mob.getY() + 1.0, mob.getZ(), 10, 0.3, 0.5, 0.3, 0.05);

        // Ending item use here stops the eating animation; stop makes the same call, which covers
        // runs that end without finishing the meal.
        mob.stopUsingItem();
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        mob.stopUsingItem();
        // Removing the key leaves no eat counter in the saved data of a mob that is not eating.
        mob.getPersistentData().remove(KEY_EAT_TICK);
    }
}
