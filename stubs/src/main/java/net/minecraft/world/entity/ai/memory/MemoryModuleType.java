// Stand-in for Minecraft 1.21.1: a kind of memory a brain may hold.
package net.minecraft.world.entity.ai.memory;

import java.util.Optional;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.PositionTracker;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = register("attack_target");
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = register("walk_target");
    public static final MemoryModuleType<PositionTracker> LOOK_TARGET = register("look_target");

    private final Optional<Codec<U>> codec;

    public MemoryModuleType(Optional<Codec<U>> codec) {
        this.codec = codec;
    }

    @Override
    public String toString() {
        // An unregistered type prints as null here; Minecraft calls toString on the key directly
        // and throws.
        return String.valueOf(BuiltInRegistries.MEMORY_MODULE_TYPE.getKey(this));
    }

    private static <U> MemoryModuleType<U> register(String name) {
        return Registry.register(BuiltInRegistries.MEMORY_MODULE_TYPE, name, new MemoryModuleType<>(Optional.empty()));
    }
}
