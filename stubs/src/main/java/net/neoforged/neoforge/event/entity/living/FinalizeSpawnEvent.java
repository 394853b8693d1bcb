// Stand-in for NeoForge 21.1: posted before a mob's finalizeSpawn. Cancelling it skips finalizeSpawn;
// setSpawnCancelled keeps the mob from being added to the level.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;

public class FinalizeSpawnEvent extends MobSpawnEvent implements ICancellableEvent {
    private DifficultyInstance difficulty;
    private MobSpawnType spawnType;
    private SpawnGroupData spawnData;

    public FinalizeSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty,
                              MobSpawnType spawnType, SpawnGroupData spawnData) {
        // The coordinates go to MobSpawnEvent, which drops them in this stub; NeoForge's
        // MobSpawnEvent keeps them for getX, getY and getZ.
        super(mob, level, x, y, z);
        this.difficulty = difficulty;
        this.spawnType = spawnType;
        this.spawnData = spawnData;
    }

    public DifficultyInstance getDifficulty() {
        return difficulty;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    public SpawnGroupData getSpawnData() {
        return spawnData;
    }

    public void setSpawnCancelled(boolean cancel) {
        getEntity().setSpawnCancelled(cancel);
    }

    public boolean isSpawnCancelled() {
        return getEntity().isSpawnCancelled();
    }
}
