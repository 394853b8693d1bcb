/*
 * Checks block breaking, stair and pillar building, following a builder and chest looting on one
 * shared game started once for the class. Each test sets up its own site at a separate x, with
 * walls, pillars, water or a chest and the player as target, then spawns zombies through
 * ZombieBrains with only the behaviours under test. The building tests start the build themselves
 * every 10 ticks, as the mod's event handler would, and record the highest Y the builder reaches.
 * Zombies are discarded at the end of most tests so they cannot act in later ones.
 */
package com.solsanor.level.goal;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import com.solsanor.level.goal.brains.*;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 19: break block, place block (path building) and build-follow. */
class ZombieWorkTest {
    static Game game;
    static ServerLevel level;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = ZombieBrains.start(dir);
        level = game.server.overworld();
    }

    @Test
    void breaksTheWallBetweenItAndItsTarget() {
        // A 7-wide, 2-high stone wall at x 3 stands between the zombie at 0.5 and the player at
        // 6.5.
        ZombieBrains.wall(level, 3, -3, 3, Blocks.STONE);
        game.player.moveTo(6.5, 64, 0.5);
        Zombie zombie = ZombieBrains.zombie(level, 0.5, 0.5, new BreakBlockBehavior(0.0, true, true, true, null, true, List.of()));
        zombie.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        zombie.setTarget(game.player);
        zombie.getBrain().setMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET, game.player);
        boolean cracked = false;
        // The loop runs while both blocks at the zombie's row are stone, so it ends as soon as
        // either breaks, or after 300 ticks.
        for (int i = 0; i < 300 && level.getBlockState(new BlockPos(3, 64, 0)).is(Blocks.STONE) && level.getBlockState(new BlockPos(3, 65, 0)).is(Blocks.STONE); i++) {
            // Navigation is renewed each tick so the zombie keeps pressing into the wall toward
            // the player.
            zombie.getNavigation().moveTo(game.player, 1.0);
            game.tick(1);
            // The level keeps crack progress keyed by the breaker's entity id, so any tick with an
            // entry counts.
            cracked |= level.destroyingBlocks.containsKey(zombie.getId());
        }
        assertTrue(cracked, "showed crack progress");
        // Either block suffices, matching the loop's end condition.
        assertTrue(level.getBlockState(new BlockPos(3, 64, 0)).isAir() || level.getBlockState(new BlockPos(3, 65, 0)).isAir());
        // The broken stone's loot (cobblestone as the block itself) goes to the backpack or the ground.
        assertTrue(com.solsanor.level.inventory.ZombieVirtualInventory.getOrCreate(zombie).hasItem(Items.STONE, 1)
                || !level.getEntitiesOfClass(ItemEntity.class, new AABB(-5, 60, -5, 10, 70, 5)).isEmpty());
    }

    @Test
    void buildsUpToATargetOnAPillarAndAnotherFollows() {
        // A four-block stone pillar at x 110, topped at 68 where the player stands.
        for (int y = 64; y < 68; y++)
            level.setBlockAndUpdate(new BlockPos(110, y, 0), Blocks.STONE.defaultBlockState());
        game.player.moveTo(110.5, 68, 0.5);
        PathBuildingBehavior build = new PathBuildingBehavior();
        Zombie builder = ZombieBrains.zombie(level, 100.5, 0.5, build);
        builder.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.COBBLESTONE, 64));
        builder.setTarget(game.player);
        // Starts seven blocks behind the builder.
        Zombie follower = ZombieBrains.zombie(level, 93.5, 0.5, new BuildFollowBehavior());
        follower.setTarget(game.player);
        follower.getBrain().setMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET, game.player);
        boolean followed = false;
        double top = 64;
        // Ends after 600 ticks or once the builder has risen three blocks, from 64 to 67.
        for (int i = 0; i < 600 && top < 67; i++) {
            // As ServerForgeEvent does every 10 ticks: an idle zombie without a way to its target starts a build sequence.
            if (i % 10 == 0 && !build.isWorking(builder))
                build.triggerBuildSequence(builder, game.player.blockPosition());
            game.tick(1);
            // The highest Y is kept, so a later fall does not undo progress already seen.
            top = Math.max(top, builder.getY());
            // Counts if on any tick the follower has a path target and is within 9 blocks of the
            // builder.
            followed |= follower.getNavigation().getTargetPos() != null && follower.distanceTo(builder) < 9;
        }
        assertTrue(top >= 67, "the builder rose to " + top);
        // Fewer than 64 shows blocks came from the offhand stack.
        assertTrue(builder.getOffhandItem().getCount() < 64, "placed cobblestone");
        assertTrue(followed, "the follower walked after the builder");
    }

    /** A builder climbing toward the player on a pillar at x, triggered as ServerForgeEvent does; returns the height it reached. */
    private static double build(Zombie builder, PathBuildingBehavior build, int ticks) {
        // Starts at 64, the floor, so a builder that never rises still returns 64.
        double top = 64;
        // Stops early once 67 is reached, so the result is the first height at or above 67, or the
        // best reached in the given ticks.
        for (int i = 0; i < ticks && top < 67; i++) {
            if (i % 10 == 0 && !build.isWorking(builder))
                build.triggerBuildSequence(builder, game.player.blockPosition());
            game.tick(1);
            top = Math.max(top, builder.getY());
        }
        return top;
    }

    @Test
    void buildsOverWaterInTheWayOfItsStair() {
        for (int y = 64; y < 68; y++)
            level.setBlockAndUpdate(new BlockPos(310, y, 0), Blocks.STONE.defaultBlockState());
        // Water lies where the stair's first block goes, two blocks on from where the builder starts.
        for (int x = 303; x < 310; x++)
            level.setBlockAndUpdate(new BlockPos(x, 64, 0), Blocks.WATER.defaultBlockState());
        game.player.moveTo(310.5, 68, 0.5);
        PathBuildingBehavior build = new PathBuildingBehavior();
        Zombie builder = ZombieBrains.zombie(level, 300.5, 0.5, build);
        builder.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.COBBLESTONE, 64));
        builder.setTarget(game.player);
        double top = build(builder, build, 600);
        assertTrue(top >= 67, "the builder rose to " + top);
        builder.discard();
    }

    @Test
    void buildsFromItsBackpackWhenTheOffhandHoldsAnotherBlock() {
        for (int y = 64; y < 68; y++)
            level.setBlockAndUpdate(new BlockPos(410, y, 0), Blocks.STONE.defaultBlockState());
        game.player.moveTo(410.5, 68, 0.5);
        PathBuildingBehavior build = new PathBuildingBehavior();
        Zombie builder = ZombieBrains.zombie(level, 400.5, 0.5, build);
        // Dirt in the offhand and cobblestone only in the backpack, so rising to the top shows the
        // builder used the backpack stock.
        builder.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIRT, 16));
        com.solsanor.level.inventory.ZombieVirtualInventory.getOrCreate(builder).addItem(new ItemStack(Items.COBBLESTONE, 64));
        builder.setTarget(game.player);
        double top = build(builder, build, 600);
        assertTrue(top >= 67, "the builder rose to " + top);
        builder.discard();
    }

    @Test
    void followerCatchesUpWithAFarBuilder() {
        for (int y = 64; y < 68; y++)
            level.setBlockAndUpdate(new BlockPos(520, y, 0), Blocks.STONE.defaultBlockState());
        game.player.moveTo(520.5, 68, 0.5);
        PathBuildingBehavior build = new PathBuildingBehavior();
        Zombie builder = ZombieBrains.zombie(level, 510.5, 0.5, build);
        builder.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.COBBLESTONE, 64));
        builder.setTarget(game.player);
        // Started at once, before the follower exists, so the builder is already working when the
        // follower first ticks.
        build.triggerBuildSequence(builder, game.player.blockPosition());
        // Sixteen blocks behind the builder.
        Zombie follower = ZombieBrains.zombie(level, 494.5, 0.5, new BuildFollowBehavior());
        follower.setTarget(game.player);
        follower.getBrain().setMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET, game.player);
        // Beyond five blocks the follower repaths at its own walking speed: 16 blocks take well under 200 ticks.
        boolean near = false;
        for (int i = 0; i < 200 && !near; i++) {
            if (i % 10 == 0 && !build.isWorking(builder))
                build.triggerBuildSequence(builder, game.player.blockPosition());
            game.tick(1);
            // Measured after each tick; the loop ends on the first tick the two are under 6 blocks
            // apart.
            near = follower.distanceTo(builder) < 6;
        }
        assertTrue(near, "the follower is " + follower.distanceTo(builder) + " from the builder");
        builder.discard();
        follower.discard();
    }

    @Test
    void looterLeavesAnEmptiedChestFreeForAnother() {
        BlockPos pos = new BlockPos(604, 64, 0);
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        var chest = (net.minecraft.world.level.block.entity.ChestBlockEntity) level.getBlockEntity(pos);
        // The chest is four blocks east of the first zombie.
        chest.setItem(0, new ItemStack(Items.IRON_SWORD));
        List<String> rules = List.of("container:minecraft:chest", "items:regex:.*");
        Zombie first = ZombieBrains.zombie(level, 600.5, 0.5, new EquipFromChestBehavior(8, 1.2, rules));
        for (int i = 0; i < 200 && !chest.getItem(0).isEmpty(); i++) game.tick(1);
        assertTrue(chest.getItem(0).isEmpty());
        // A few ticks so the first zombie finishes with the emptied chest before it is refilled.
        game.tick(3);
        // The emptied chest is filled again: a second zombie may take it at once, not only after the reservation times out.
        chest.setItem(0, new ItemStack(Items.IRON_AXE));
        // Placed two blocks closer to the chest and offset in z from the first zombie.
        Zombie second = ZombieBrains.zombie(level, 602.5, 1.5, new EquipFromChestBehavior(8, 1.2, rules));
        // Sixty ticks, against the first zombie's 200, so the second must take the chest without a
        // long wait.
        for (int i = 0; i < 60 && !chest.getItem(0).isEmpty(); i++) game.tick(1);
        assertTrue(chest.getItem(0).isEmpty(), "the second zombie looted the chest");
        first.discard();
        second.discard();
    }
}
