// Stand-in for Minecraft 1.21.1: how a synced value is sent (the stand-in shares the object, so it only copies).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }
}
