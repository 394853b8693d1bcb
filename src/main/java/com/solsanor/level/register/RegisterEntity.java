/*
 * Registers four non-mob entity types, all in MobCategory.MISC, under the "solsanor" namespace.
 * The entries exist only once ENTITIES is registered on the mod event bus. The entity classes'
 * convenience constructors call these holders' get(), so they can run only after registration.
 */
package com.solsanor.level.register;

import com.solsanor.level.register.entity.FlyingEntity;
import com.solsanor.level.register.entity.MultiBlockMeteorEntity;
import com.solsanor.level.register.entity.item.entity.FishingHook;
import com.solsanor.level.register.entity.item.entity.ThrownTNTEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class RegisterEntity {
    /**
     * The deferred register that owns all four types below.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "solsanor");

    /**
     * One-block meteor; fire immunity keeps it from burning. Tracking range is in chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MultiBlockMeteorEntity>> MULTI_BLOCK_METEOR = ENTITIES.register("multi_block_meteor",
            () -> EntityType.Builder.<MultiBlockMeteorEntity>of(MultiBlockMeteorEntity::new, MobCategory.MISC).sized(1.0F, 1.0F).fireImmune().clientTrackingRange(16).build("multi_block_meteor"));

    /**
     * Flat hitbox of 0.9 by 0.5 for the mount; seen by clients within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlyingEntity>> FLYING_ENTITY = ENTITIES.register("flying_entity",
            () -> EntityType.Builder.<FlyingEntity>of(FlyingEntity::new, MobCategory.MISC).sized(0.9F, 0.5F).clientTrackingRange(8).build("flying_entity"));

    /**
     * Small hook; position is sent to clients every 5 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FishingHook>> FISHING_HOOK = ENTITIES.register("fishing_hook",
            () -> EntityType.Builder.<FishingHook>of(FishingHook::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(5).build("fishing_hook"));

    /**
     * Same size as vanilla TNT; fire immunity keeps it from burning before its fuse ends.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownTNTEntity>> THROWN_TNT = ENTITIES.register("thrown_tnt",
            () -> EntityType.Builder.<ThrownTNTEntity>of(ThrownTNTEntity::new, MobCategory.MISC).sized(0.98F, 0.98F).fireImmune().clientTrackingRange(10).updateInterval(10).build("thrown_tnt"));
}
