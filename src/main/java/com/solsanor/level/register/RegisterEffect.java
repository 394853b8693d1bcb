/*
 * Declares a deferred register for mob effects in the "solsanor" namespace and registers two
 * effects on it, a boost and a curse, each built by its constructor when the register fires.
 */
package com.solsanor.level.register;

import com.solsanor.level.register.effects.BloodCurseEffect;
import com.solsanor.level.register.effects.BloodMoonBoostEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's mob effect registrations under the "solsanor" namespace.
 */
public class RegisterEffect {

    /**
     * Entries resolve only after this register is attached to the mod event bus, so the holders
     * below must not be read before registration has run.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(
            Registries.MOB_EFFECT, "solsanor"
    );

    // 血月增益效果
    public static final DeferredHolder<MobEffect, MobEffect> BLOOD_MOON_BOOST = MOB_EFFECTS.register(
            "blood_moon_boost", BloodMoonBoostEffect::new
    );

    // 血月诅咒效果
    public static final DeferredHolder<MobEffect, MobEffect> BLOOD_MOON_PLAYER = MOB_EFFECTS.register(
            "blood_moon_player", BloodCurseEffect::new
    );
}
