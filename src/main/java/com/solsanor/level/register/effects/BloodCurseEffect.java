/*
 * Implements a harmful curse that weakens its bearer and keeps it weakened. addAttributeModifiers
 * takes flat armor, flat max health and a share of base attack damage per level. On the server
 * each tick, applyEffectTick restores those if they vanished, clamps health, strips every
 * non-harmful effect, adds an extra armor and damage cut while the bearer stands in open rain, and
 * drains a player's hunger. removeAttributeModifiers clears all five modifier ids the class uses,
 * so these fixed ids are the only state the methods share.
 */
package com.solsanor.level.register.effects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;

import org.jetbrains.annotations.NotNull;

public class BloodCurseEffect extends MobEffect {

    /**
     * Fixed ids let the same modifier be found, replaced and removed each time without tracking
     * instances.
     */
    private static final ResourceLocation CURSE_ARMOR_RL = ResourceLocation.fromNamespaceAndPath("solsanor", "curse_armor_reduction");
    private static final ResourceLocation CURSE_DAMAGE_RL = ResourceLocation.fromNamespaceAndPath("solsanor", "curse_damage_reduction");
    private static final ResourceLocation CURSE_HEALTH_RL = ResourceLocation.fromNamespaceAndPath("solsanor", "curse_health_reduction");

    private static final ResourceLocation RAIN_ARMOR_DEBUFF_RL = ResourceLocation.fromNamespaceAndPath("solsanor", "curse_rain_armor_debuff");
    private static final ResourceLocation RAIN_DAMAGE_DEBUFF_RL = ResourceLocation.fromNamespaceAndPath("solsanor", "curse_rain_damage_debuff");

    public BloodCurseEffect() {
        super(MobEffectCategory.HARMFUL, 0x4A0066);
    }

    /**
     * Returning true for every duration and amplifier makes applyEffectTick run on each tick the
     * effect is active.
     */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public void addAttributeModifiers(@NotNull AttributeMap attributeMap, int amplifier) {
        super.addAttributeModifiers(attributeMap, amplifier);

        // Amounts grow linearly with level: amplifier 0 gives -4 armor, -4 max health and -15%
        // base attack damage; amplifier 1 gives -8, -8 and -30%.
        double armorReduction = -4.0 * (amplifier + 1);
        double healthReduction = -4.0 * (amplifier + 1);
        double damageReductionRatio = -0.15 * (amplifier + 1);

        AttributeInstance armorAttr = attributeMap.getInstance(Attributes.ARMOR);
        if (armorAttr != null) {
            // An existing curse modifier is removed first, so reapplying, for example at a new
            // amplifier, replaces the old amount instead of clashing with an id already present.
            if (armorAttr.getModifier(CURSE_ARMOR_RL) != null) {
                armorAttr.removeModifier(CURSE_ARMOR_RL);
            }
            armorAttr.addTransientModifier(new AttributeModifier(CURSE_ARMOR_RL, armorReduction, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance damageAttr = attributeMap.getInstance(Attributes.ATTACK_DAMAGE);
        if (damageAttr != null) {
            if (damageAttr.getModifier(CURSE_DAMAGE_RL) != null) {
                damageAttr.removeModifier(CURSE_DAMAGE_RL);
            }
            // ADD_MULTIPLIED_BASE scales from the base value: with base damage 10 and amplifier 0
            // the modifier subtracts 1.5.
            damageAttr.addTransientModifier(new AttributeModifier(CURSE_DAMAGE_RL, damageReductionRatio, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }

        AttributeInstance healthAttr = attributeMap.getInstance(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            if (healthAttr.getModifier(CURSE_HEALTH_RL) != null) {
                healthAttr.removeModifier(CURSE_HEALTH_RL);
            }
            healthAttr.addTransientModifier(new AttributeModifier(CURSE_HEALTH_RL, healthReduction, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    public boolean applyEffectTick(@NotNull LivingEntity entity, int amplifier) {
        // All curse work is server-side; the client only keeps the effect alive by returning true.
        if (entity.level().isClientSide) return true;

        // Runs before the clamp so the maximum already reflects the curse when health is compared
        // against it.
        ensureBaseModifiersApplied(entity, amplifier);

        // Clamps health to the maximum as lowered by the curse: 20 health against a maximum cut to
        // 16 becomes 16.
        if (entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }

        var effects = entity.getActiveEffects();
        if (!effects.isEmpty()) {
            // Effects are collected first and removed after the loop, since removing inside it
            // would modify the active-effects collection being iterated.
            List<Holder<MobEffect>> beneficialEffectsToRemove = new ArrayList<>();
            for (MobEffectInstance instance : effects) {
                Holder<MobEffect> effectHolder = instance.getEffect();
                // Anything not HARMFUL, beneficial and neutral alike, is removed; the curse itself
                // is skipped by identity.
                if (effectHolder.value() != this && effectHolder.value().getCategory() != MobEffectCategory.HARMFUL) {
                    beneficialEffectsToRemove.add(effectHolder);
                }
            }
            for (Holder<MobEffect> effectHolder : beneficialEffectsToRemove) {
                entity.removeEffect(effectHolder);
            }
        }

        // Removing a beneficial effect that raised max health lowers the maximum, so the clamp is
        // repeated.
        if (entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }

        boolean isRainingAtEntity = isEntityInRain(entity);
        AttributeInstance armorAttr = entity.getAttribute(Attributes.ARMOR);
        AttributeInstance damageAttr = entity.getAttribute(Attributes.ATTACK_DAMAGE);

        // In rain, armor and attack damage each lose 15% per level of their final value: amplifier
        // 0 leaves 85% of the total, amplifier 2 leaves 55%.
        if (isRainingAtEntity) {
            double rainDebuffRatio = -0.15 * (amplifier + 1);

            if (armorAttr != null) {
                AttributeModifier currentModifier = armorAttr.getModifier(RAIN_ARMOR_DEBUFF_RL);
                // The modifier is rebuilt only when missing or when its amount no longer matches
                // the current amplifier, so steady rain does not replace it every tick.
                if (currentModifier == null || currentModifier.amount() != rainDebuffRatio) {
                    if (currentModifier != null) armorAttr.removeModifier(RAIN_ARMOR_DEBUFF_RL);
                    armorAttr.addTransientModifier(new AttributeModifier(RAIN_ARMOR_DEBUFF_RL, rainDebuffRatio, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
            }
            if (damageAttr != null) {
                AttributeModifier currentModifier = damageAttr.getModifier(RAIN_DAMAGE_DEBUFF_RL);
                if (currentModifier == null || currentModifier.amount() != rainDebuffRatio) {
                    if (currentModifier != null) damageAttr.removeModifier(RAIN_DAMAGE_DEBUFF_RL);
                    damageAttr.addTransientModifier(new AttributeModifier(RAIN_DAMAGE_DEBUFF_RL, rainDebuffRatio, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
            }
        } else {
            if (armorAttr != null) {
                if (armorAttr.getModifier(RAIN_ARMOR_DEBUFF_RL) != null) {
                    armorAttr.removeModifier(RAIN_ARMOR_DEBUFF_RL);
                }
            }
            if (damageAttr != null) {
                if (damageAttr.getModifier(RAIN_DAMAGE_DEBUFF_RL) != null) {
                    damageAttr.removeModifier(RAIN_DAMAGE_DEBUFF_RL);
                }
            }
        }

        if (entity instanceof ServerPlayer serverPlayer) {
            // Peaceful, creative and spectator players keep the attribute penalties but are spared
            // the hunger drain.
            if (serverPlayer.level().getDifficulty() == Difficulty.PEACEFUL) {
                return true;
            }

            if (serverPlayer.isCreative() || serverPlayer.isSpectator()) {
                return true;
            }

            FoodData foodData = serverPlayer.getFoodData();
            int oldFoodLevel = foodData.getFoodLevel();
            float oldSaturation = foodData.getSaturationLevel();

            // Exhaustion per tick is 0.015 plus 0.008 per amplifier level: amplifier 0 adds 0.015,
            // amplifier 2 adds 0.031.
            float baseExhaustion = 0.015F;
            float curseExtraExhaustion = amplifier * 0.008F;
            foodData.addExhaustion(baseExhaustion + curseExtraExhaustion);

            // The health packet goes out only when food or saturation actually changed, keeping
            // the client's hunger bar in step without a packet every tick.
            if (foodData.getFoodLevel() != oldFoodLevel || foodData.getSaturationLevel() != oldSaturation) {
                serverPlayer.connection.send(new ClientboundSetHealthPacket(
                        serverPlayer.getHealth(),
                        foodData.getFoodLevel(),
                        foodData.getSaturationLevel()));
            }
        }

        return true;
    }

    /**
     * Uses the max-health modifier as the marker for all three base modifiers;
     * addAttributeModifiers then replaces whichever are present.
     */
    private void ensureBaseModifiersApplied(LivingEntity entity, int amplifier) {
        AttributeInstance healthAttr = entity.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null && healthAttr.getModifier(CURSE_HEALTH_RL) == null) {
            addAttributeModifiers(entity.getAttributes(), amplifier);
        }
    }

    /**
     * Counts as rain only when the world is raining, the world reports rain at the entity's block,
     * and that block can see the sky.
     */
    private boolean isEntityInRain(LivingEntity entity) {
        if (!entity.level().isRaining()) return false;
        BlockPos pos = entity.blockPosition();
        return entity.level().isRainingAt(pos) && entity.level().canSeeSky(pos);
    }

    /**
     * Each of the five ids is removed from each of the three attributes, so rain and base
     * modifiers are cleared alike; the parent call then clears modifiers registered on the effect
     * itself.
     */
    @Override
    public void removeAttributeModifiers(@NotNull AttributeMap attributeMap) {
        // 移除本效果添加的所有修饰符
        ResourceLocation[] rlsToClear = {
                CURSE_ARMOR_RL, CURSE_DAMAGE_RL, CURSE_HEALTH_RL,
                RAIN_ARMOR_DEBUFF_RL, RAIN_DAMAGE_DEBUFF_RL
        };

        @SuppressWarnings("unchecked")
        Holder<Attribute>[] knownAttrs = new Holder[]{Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE, Attributes.ARMOR};

        for (Holder<Attribute> attr : knownAttrs) {
            // 仅处理属性表中存在的属性
            if (attributeMap.hasAttribute(attr)) {
                AttributeInstance instance = attributeMap.getInstance(attr);
                if (instance != null) {
                    for (ResourceLocation rl : rlsToClear) {
                        instance.removeModifier(rl);
                    }
                }
            }
        }
        super.removeAttributeModifiers(attributeMap);
    }
}
