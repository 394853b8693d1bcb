package com.solsanor.level.entity.register;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

public class RegisterBlockEntityTypes {
    /**
     * Block entity types added to this register get ids under the solsanor namespace.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
        Registries.BLOCK_ENTITY_TYPE, "solsanor");

}
