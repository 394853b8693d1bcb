/*
 * Registers mob effects under the solsanor namespace through a deferred register; LACERATE holds a
 * value only after EFFECTS has been registered.
 */
package com.solsanor.level.entity.register;

import com.solsanor.level.entity.register.effect.LacerateEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class RegisterEffect {
    /**
     * Every id created here takes the form solsanor:name.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "solsanor");

    /**
     * Registered as solsanor:lacerate; the supplier builds the LacerateEffect only when EFFECTS
     * is registered.
     */
    public static final RegistryObject<MobEffect> LACERATE = EFFECTS.register("lacerate", LacerateEffect::new);
}
