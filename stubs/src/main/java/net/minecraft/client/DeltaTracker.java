// Stand-in for Minecraft 1.21.1: the partial tick of a frame (the stand-in draws whole ticks).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {
    };

    default float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 1.0F;
    }

    default float getGameTimeDeltaTicks() {
        return 1.0F;
    }
}
