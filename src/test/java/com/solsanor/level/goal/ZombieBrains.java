/*
 * Spawns zombies for tests whose brains hold only the behaviours each test passes in, through a
 * listener on the mod's brain event. zombie() stores the behaviours in the shared pending list and
 * then creates the zombie. The listener's Pre phase gives every zombie brain a fixed set of memory
 * types, and its later phase puts the pending behaviours in the CORE activity and clears the list.
 * start() launches the game with the goal switch set off, and wall() builds block walls for the
 * tests.
 */
package com.solsanor.level.goal;

import java.nio.file.Path;
import java.util.List;

import com.google.common.collect.ImmutableList;
import com.solsanor.config.ConfigData;
import com.solsanor.client.config.data.Enablebuild;
import com.solsanor.event.register.BrainInitEvent;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.type.EventPase;
import net.minecraft.client.main.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.common.NeoForge;

/** A zombie whose brain is made through BrainInitEvent as ServerForgeEvent.onBrainInit makes it, with the given behaviours. */
final class ZombieBrains {
    /**
     * Shared between zombie() and the listener: it must be filled before the zombie is created and
     * is emptied once a brain takes it, so a zombie created any other way gets no leftover
     * behaviours.
     */
    private static List<Behavior<? super Mob>> pending = List.of();

    static {
        // Runs once, when the class is first used, so the listener is registered a single time
        // however many test classes call in here.
        NeoForge.EVENT_BUS.addListener(BrainInitEvent.class, ZombieBrains::onBrainInit);
    }

    @SuppressWarnings("unchecked")
    private static void onBrainInit(BrainInitEvent<?> event) {
        // Other entity types keep the brains they would have had.
        if (!(event.getEntity() instanceof Zombie)) return;
        // The cast is sound because every Zombie is a Mob; the check above guards it.
        BrainInitEvent<Mob> e = (BrainInitEvent<Mob>) event;
        // Every phase other than Pre falls to the else branch, which expects the brain to already
        // exist with these memory types; tests that set TARGET_BLOCK_POS-style or ATTACK_TARGET
        // memories rely on them being listed here.
        if (e.getPase() == EventPase.Pre)
            e.setBrainProvider(Brain.provider(List.of(ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(),
                    ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), MemoryModuleType.ATTACK_TARGET, MemoryModuleType.WALK_TARGET,
                    MemoryModuleType.LOOK_TARGET), List.of()));
        else {
            // CORE at priority 0 makes the behaviours run without any schedule; copyOf takes a
            // snapshot, so clearing pending below leaves this brain's list untouched.
            e.getBrain().addActivity(Activity.CORE, 0, ImmutableList.copyOf(pending));
            e.getBrain().setActiveActivityToFirstValid(List.of(Activity.CORE));
            pending = List.of();
        }
    }

    /** Starts the game with the mod's own brain set-up switched off, so only the test's behaviours run. */
    static Game start(Path dir) {
        Game game = Game.start(dir, false);
        // put replaces any earlier entry under the key, so a second call, as when a test restarts
        // the server, still leaves the switch off.
        ConfigData.enableConfigData.Data.put("goal_enable", new Enablebuild.EnableData("goal_enable", false));
        return game;
    }

    @SafeVarargs
    static Zombie zombie(ServerLevel level, double x, double z, Behavior<? super Mob>... behaviors) {
        pending = List.of(behaviors);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // The y of 64 is fixed; every test builds its floor, walls and pillars from that height.
        zombie.moveTo(x, 64, z);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /** A wall of the block from (x, 64, z0) to (x, 65, z1). */
    static void wall(ServerLevel level, int x, int z0, int z1, Block block) {
        // Both bounds are inclusive and y covers 64 and 65, so wall(level, 3, -3, 3, STONE) sets 7
        // × 2 = 14 blocks; z0 greater than z1 places nothing.
        for (int z = z0; z <= z1; z++)
            for (int y = 64; y <= 65; y++)
                level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
    }
}
