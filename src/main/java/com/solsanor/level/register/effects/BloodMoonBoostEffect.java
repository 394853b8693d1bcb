/*
 * Implements a beneficial effect that adds small flat health, attack and armor boosts and a slight
 * speed multiplier, while capping total movement speed. On the server each tick it strips every
 * harmful effect and heals a little every 200 ticks, using a counter kept in the entity's
 * persistent data. On both sides it adds or removes a speed brake modifier to hold speed near the
 * cap. removeAttributeModifiers clears all five ids from the four attributes it touches.
 */
package com.solsanor.level.register.effects;

import com.solsanor.utils.ModUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.NotNull;

public class BloodMoonBoostEffect extends MobEffect {

    /**
     * Fixed ids let each modifier be looked up, so it is added once and cleared on removal.
     */
    private static final ResourceLocation HEALTH_RL = ResourceLocation.fromNamespaceAndPath("solsanor", "blood_moon_health_boost");
    private static final ResourceLocation DAMAGE_RL = ResourceLocation.fromNamespaceAndPath("solsanor", "blood_moon_damage_boost");
    private static final ResourceLocation ARMOR_RL = ResourceLocation.fromNamespaceAndPath("solsanor", "blood_moon_armor_boost");
    private static final ResourceLocation SPEED_RL = ResourceLocation.fromNamespaceAndPath("solsanor", "blood_moon_speed_boost");
    private static final ResourceLocation SPEED_BRAKE_RL = ResourceLocation.fromNamespaceAndPath("solsanor", "blood_moon_speed_brake");

    /**
     * Persistent-data key for the heal counter; the count lives on the entity, not on the effect
     * instance.
     */
    private static final String KEY_HEAL_TICKS = ModUtils.KeyWraps("blood_moon_heal_ticks");
    /**
     * Ceiling on total movement speed that the brake modifier enforces.
     */
    private static final double MAX_SPEED_LIMIT = 0.46;

    public BloodMoonBoostEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x990000);
    }

    @Override
    public void addAttributeModifiers(@NotNull AttributeMap attributeMap, int amplifier) {
        AttributeInstance healthAttr = attributeMap.getInstance(Attributes.MAX_HEALTH);
        // Added only when absent, so repeated calls keep a single modifier, and the amplifier
        // changes no amount.
        if (healthAttr != null && healthAttr.getModifier(HEALTH_RL) == null) {
            // The bonus is 1.5% of the base value, rounded but never below 1: base max health 20
            // gives 0.3, rounded to 0, raised to 1; base 100 gives 1.5, rounded to 2.
            double rawAmount = healthAttr.getBaseValue() * 0.015;
            double finalAmount = Math.max(1.0, Math.round(rawAmount));
            healthAttr.addTransientModifier(new AttributeModifier(HEALTH_RL, finalAmount, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance damageAttr = attributeMap.getInstance(Attributes.ATTACK_DAMAGE);
        if (damageAttr != null && damageAttr.getModifier(DAMAGE_RL) == null) {
            double rawAmount = damageAttr.getBaseValue() * 0.015;
            double finalAmount = Math.max(1.0, Math.round(rawAmount));
            damageAttr.addTransientModifier(new AttributeModifier(DAMAGE_RL, finalAmount, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance armorAttr = attributeMap.getInstance(Attributes.ARMOR);
        if (armorAttr != null && armorAttr.getModifier(ARMOR_RL) == null) {
            double rawAmount = armorAttr.getBaseValue() * 0.015;
            double finalAmount = Math.max(1.0, Math.round(rawAmount));
            armorAttr.addTransientModifier(new AttributeModifier(ARMOR_RL, finalAmount, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance speedAttr = attributeMap.getInstance(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null && speedAttr.getModifier(SPEED_RL) == null) {
            // ADD_MULTIPLIED_TOTAL multiplies the final speed by 1.015, so 0.1 becomes 0.1015.
            speedAttr.addTransientModifier(new AttributeModifier(SPEED_RL, 0.015, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    public boolean applyEffectTick(@NotNull LivingEntity entity, int amplifier) {
        if (!entity.level().isClientSide) {
            var effects = entity.getActiveEffects();
            if (!effects.isEmpty()) {
                // Collected before removal so the active-effects collection is not modified
                // mid-iteration; any HARMFUL effect goes, the blood curse included.
                List<Holder<MobEffect>> harmfulEffectsToRemove = new ArrayList<>();
                for (MobEffectInstance instance : effects) {
                    Holder<MobEffect> effectHolder = instance.getEffect();
                    if (effectHolder.value().getCategory() == MobEffectCategory.HARMFUL) {
                        harmfulEffectsToRemove.add(effectHolder);
                    }
                }
                for (Holder<MobEffect> effectHolder : harmfulEffectsToRemove) {
                    entity.removeEffect(effectHolder);
                }
            }

            CompoundTag nbt = entity.getPersistentData();
            // A missing key reads as 0, so the first tick stores 1.
            int healTicks = nbt.getInt(KEY_HEAL_TICKS) + 1;

            // Every 200th tick the counter resets and, only if health is below maximum, heals 1 or
            // 2, since nextInt(2) yields 0 or 1; at full health those 200 ticks pass without
            // healing.
            if (healTicks >= 200) {
                healTicks = 0;
                if (entity.getHealth() < entity.getMaxHealth()) {
                    float healAmount = 1.0f + entity.getRandom().nextInt(2);
                    entity.heal(healAmount);
                }
            }
            nbt.putInt(KEY_HEAL_TICKS, healTicks);
        }

        // The brake logic sits outside the server check, so client and server both adjust the
        // speed attribute.
        AttributeInstance speedAttribute = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttribute != null) {
            double currentTotalSpeed = speedAttribute.getValue();
            if (currentTotalSpeed > MAX_SPEED_LIMIT) {
                // An existing brake is left as is, so it is not resized while speed stays above
                // the cap.
                if (speedAttribute.getModifier(SPEED_BRAKE_RL) == null) {
                    // excessSpeed is negative: a total of 0.50 gives -0.04, added to the base
                    // value, which lands speed near 0.46 once multipliers apply.
                    double excessSpeed = MAX_SPEED_LIMIT - currentTotalSpeed;
                    AttributeModifier brakeModifier = new AttributeModifier(
                            SPEED_BRAKE_RL,
                            excessSpeed,
                            AttributeModifier.Operation.ADD_VALUE
                    );
                    speedAttribute.addTransientModifier(brakeModifier);
                }
            } else {
                // The brake is dropped once speed without it is at or below the cap. A braked
                // speed sits at or just below the cap, so the brake is taken off to measure and put
                // back while the speed without it still exceeds the cap.
                AttributeModifier brake = speedAttribute.getModifier(SPEED_BRAKE_RL);
                if (brake != null) {
                    speedAttribute.removeModifier(SPEED_BRAKE_RL);
                    if (speedAttribute.getValue() > MAX_SPEED_LIMIT) {
                        speedAttribute.addTransientModifier(brake);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void removeAttributeModifiers(@NotNull AttributeMap attributeMap) {
        // Each of the five ids is removed from each of the four attributes, so the brake is
        // cleared too; super then clears modifiers registered on the effect itself.
        ResourceLocation[] rlsToClear = {HEALTH_RL, DAMAGE_RL, ARMOR_RL, SPEED_RL, SPEED_BRAKE_RL};
        @SuppressWarnings("unchecked")
        Holder<Attribute>[] knownAttrs = new Holder[]{Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE, Attributes.ARMOR, Attributes.MOVEMENT_SPEED};

        for (Holder<Attribute> attr : knownAttrs) {
            AttributeInstance instance = attributeMap.getInstance(attr);
            if (instance != null) {
                for (ResourceLocation rl : rlsToClear) {
                    instance.removeModifier(rl);
                }
            }
        }

        super.removeAttributeModifiers(attributeMap);
    }

    /**
     * Returning true runs applyEffectTick every tick, which the 200-tick heal counter depends on.
     */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }
}
