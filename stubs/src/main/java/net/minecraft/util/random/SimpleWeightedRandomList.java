// Stand-in for Minecraft 1.21.1: net.minecraft.util.random.SimpleWeightedRandomList (weighted values, built with a Builder).
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

public class SimpleWeightedRandomList<E> extends WeightedRandomList<WeightedEntry.Wrapper<E>> {
    SimpleWeightedRandomList(List<? extends WeightedEntry.Wrapper<E>> items) {
        super(items);
    }

    public static <E> Builder<E> builder() {
        return new Builder<>();
    }

    public static <E> SimpleWeightedRandomList<E> empty() {
        return new SimpleWeightedRandomList<>(List.of());
    }

    public Optional<E> getRandomValue(RandomSource random) {
        return getRandom(random).map(WeightedEntry.Wrapper::data);
    }

    public static class Builder<E> {
        private final List<WeightedEntry.Wrapper<E>> result = new ArrayList<>();

        public Builder<E> add(E data) {
            return add(data, 1);
        }

        public Builder<E> add(E data, int weight) {
            result.add(WeightedEntry.wrap(data, weight));
            return this;
        }

        public SimpleWeightedRandomList<E> build() {
            return new SimpleWeightedRandomList<>(result);
        }
    }
}
