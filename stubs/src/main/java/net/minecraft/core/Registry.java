// Stand-in for Minecraft 1.21.1: a registry of ids to objects, with holders and tags.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation location);

    T get(ResourceKey<T> key);

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    boolean containsKey(ResourceLocation location);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation location);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Holder<T> wrapAsHolder(T value);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Stream<T> stream();

    Stream<Holder.Reference<T>> holders();

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** Stand-in: puts a holder in a tag (the game's data would). */
    void bindTag(TagKey<T> tag, Holder<T> holder);

    default Optional<T> getOptional(ResourceLocation location) {
        return Optional.ofNullable(get(location));
    }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    /**
     * Every Registry takes registrations here, whereas in the game registering goes through
     * WritableRegistry and throws once the registry is frozen.
     */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation location, T value) {
        registry.register(ResourceKey.create(registry.key(), location), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String path, T value) {
        return register(registry, ResourceLocation.withDefaultNamespace(path), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation location, T value) {
        return registry.register(ResourceKey.create(registry.key(), location), value);
    }
}
