// Stand-in for Minecraft 1.21.1: a remembered value with its time to live (Long.MAX_VALUE: forever).
package net.minecraft.world.entity.ai.memory;

public class ExpirableValue<T> {
    private final T value;
    private long timeToLive;

    public ExpirableValue(T value, long timeToLive) {
        this.value = value;
        this.timeToLive = timeToLive;
    }

    public void tick() {
        if (canExpire())
            timeToLive--;
    }

    public static <T> ExpirableValue<T> of(T value) {
        return new ExpirableValue<>(value, Long.MAX_VALUE);
    }

    public static <T> ExpirableValue<T> of(T value, long timeToLive) {
        return new ExpirableValue<>(value, timeToLive);
    }

    public T getValue() {
        return value;
    }

    public boolean hasExpired() {
        return timeToLive <= 0;
    }

    public boolean canExpire() {
        return timeToLive != Long.MAX_VALUE;
    }
}
