// Stand-in for NeoForge 21.1: the hooks the game calls to post NeoForge's events.
package net.neoforged.neoforge.event;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public class EventHooks {
    /** Posts FinalizeSpawnEvent, then runs the mob's finalizeSpawn unless the event was cancelled (then null). */
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                                  SpawnGroupData spawnData) {
        FinalizeSpawnEvent event = new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(), mob.getZ(), difficulty, spawnType, spawnData);
        if (NeoForge.EVENT_BUS.post(event).isCanceled())
            return null;
        return mob.finalizeSpawn(level, event.getDifficulty(), event.getSpawnType(), event.getSpawnData());
    }

    /** Whether an entity may break a block (the game posts LivingDestroyBlockEvent here; nothing listens in the stand-in). */
    public static boolean onEntityDestroyBlock(net.minecraft.world.entity.LivingEntity entity, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        return true;
    }

    /** The spawn position check (the game posts MobSpawnEvent.PositionCheck here; nothing listens in the stand-in). */
    public static boolean checkSpawnPosition(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        return mob.checkSpawnRules(level, spawnType) && mob.checkSpawnObstruction(level);
    }
}
