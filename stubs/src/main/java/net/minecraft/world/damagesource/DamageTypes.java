// Stand-in for Minecraft 1.21.1: the keys of the vanilla damage types the mod and the stand-in use.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
    Registry<DamageType> TYPES = BuiltInRegistries.create(REGISTRY, null);
    ResourceKey<DamageType> GENERIC = register("generic");
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill");
    ResourceKey<DamageType> MOB_ATTACK = register("mob");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player");
    ResourceKey<DamageType> ARROW = register("arrow");
    ResourceKey<DamageType> EXPLOSION = register("explosion");
    ResourceKey<DamageType> FALL = register("fall");
    ResourceKey<DamageType> IN_FIRE = register("in_fire");
    ResourceKey<DamageType> ON_FIRE = register("on_fire");
    ResourceKey<DamageType> LAVA = register("lava");
    ResourceKey<DamageType> HOT_FLOOR = register("hot_floor");
    ResourceKey<DamageType> IN_WALL = register("in_wall");
    ResourceKey<DamageType> DROWN = register("drown");
    ResourceKey<DamageType> STARVE = register("starve");
    ResourceKey<DamageType> MAGIC = register("magic");
    ResourceKey<DamageType> THROWN = register("thrown");
    ResourceKey<DamageType> TRIDENT = register("trident");
    ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic");

    /**
     * Each type gets its registry path as msgId and 0.1 exhaustion. In the game's data several ids
     * are camel case, such as inFire and hotFloor, and some exhaustion values differ.
     */
    private static ResourceKey<DamageType> register(String name) {
        ResourceKey<DamageType> key = ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(name));
        TYPES.register(key, new DamageType(name));
        return key;
    }
}
