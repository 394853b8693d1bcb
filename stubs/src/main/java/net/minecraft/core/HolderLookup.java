// Stand-in for Minecraft 1.21.1: registry lookups handed to saving and codecs.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Holder.Reference<T> getOrThrow(ResourceKey<T> key);

    /**
     * Inverts the game, where getOrThrow is derived from get.
     */
    default java.util.Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        try {
            return java.util.Optional.of(getOrThrow(key));
        } catch (IllegalStateException e) {
            return java.util.Optional.empty();
        }
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey);
    }
}
