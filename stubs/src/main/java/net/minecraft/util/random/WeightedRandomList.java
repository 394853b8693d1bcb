// Stand-in for Minecraft 1.21.1: net.minecraft.util.random.WeightedRandomList (an immutable list picked by weight).
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

public class WeightedRandomList<E extends WeightedEntry> {
    private final int totalWeight;
    private final List<E> items;

    protected WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
        long total = 0L;
        for (E item : this.items) {
            total += item.getWeight().asInt();
        }
        if (total > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Sum of weights must be <= 2147483647");
        }
        this.totalWeight = (int) total;
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create() {
        return new WeightedRandomList<>(List.of());
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) {
        return new WeightedRandomList<>(items);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Rolls nextInt(total weight) and walks the entries subtracting weights; empty when the total is 0. */
    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight == 0) return Optional.empty();
        int roll = random.nextInt(totalWeight);
        for (E item : items) {
            roll -= item.getWeight().asInt();
            if (roll < 0) return Optional.of(item);
        }
        return Optional.empty();
    }

    public List<E> unwrap() {
        return items;
    }

    @Override
    public String toString() {
        return "WeightedRandomList" + items;
    }
}
