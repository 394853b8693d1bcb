// Stand-in for Minecraft 1.21.1: access to every registry (the stand-in keeps one set, built-in and data alike).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess ROOT = Frozen.INSTANCE;

    interface Frozen extends RegistryAccess {
        Frozen INSTANCE = new Frozen() {
        };
    }

    @SuppressWarnings("unchecked")
    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        // Every instance reads the one root registry in BuiltInRegistries, whereas the game's
        // registry access holds its own set, with data registries apart from the built-in ones.
        return Optional.ofNullable((Registry<E>) BuiltInRegistries.REGISTRY.get(key.location()));
    }

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        Registry<T> registry = registryOrThrow(registryKey);
        return key -> registry.getHolderOrThrow(key);
    }
}
