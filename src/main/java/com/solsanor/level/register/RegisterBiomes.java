package com.solsanor.level.register;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.registries.DeferredRegister;

public class RegisterBiomes {
    /**
     * Biomes registered through this get the "solsanor" namespace.
     */
    public static final DeferredRegister<Biome> BIOMES =
            DeferredRegister.create(Registries.BIOME, "solsanor");
}
