// Stand-in for Minecraft 1.21.1: the local difficulty at a place (the game raises it with world age, chunk
// inhabited time and moon brightness; the stand-in keeps the base difficulty).
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
}
