/*
 * Checks the targeting, jumping, climbing, riding, swimming and avoidance behaviours, each on a
 * zombie spawned with ZombieBrains at its own x so sites do not meet. The game is started once for
 * the class and shared by all its tests; the player is moved to each site as the target. Most
 * tests tick with within() until the wanted state appears, and several discard their zombie so it
 * does not act during later tests.
 */
package com.solsanor.level.goal;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.solsanor.level.goal.brains.*;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.entity.FlyingEntity;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 19: nearest attack target, jump, jump attack, climb, fly riding, swim, avoid a digging zombie. */
class ZombieMovementTest {
    static Game game;
    static ServerLevel level;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = ZombieBrains.start(dir);
        level = game.server.overworld();
    }

    /** Runs up to max ticks until the condition holds. */
    static boolean within(int max, java.util.function.BooleanSupplier condition) {
        // Reads the condition before each tick, so one that already holds returns at once with no
        // tick; the last read covers the state after the final tick.
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) return true;
            game.tick(1);
        }
        return condition.getAsBoolean();
    }

    @Test
    void nearestAttackTarget() {
        game.player.moveTo(0.5, 64, 0.5);
        // The player is 8 blocks west.
        Zombie zombie = ZombieBrains.zombie(level, 8.5, 0.5, new NearestAttackTargetBehavior(16, 16, java.util.List.of()));
        assertTrue(within(10, () -> zombie.getTarget() == game.player));
        // The target must also reach the brain's memory, not only the mob's own target field.
        assertTrue(zombie.getBrain().hasMemoryValue(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET));
        zombie.discard();
    }

    @Test
    void jumpWhenNoPath() {
        game.player.moveTo(200.5, 64, 0.5);
        Zombie zombie = ZombieBrains.zombie(level, 205.5, 0.5, new JumpBehavior());
        zombie.setTarget(game.player);
        // Above 64.3 means the feet left the floor by more than 0.3 blocks.
        assertTrue(within(400, () -> zombie.getY() > 64.3));
    }

    @Test
    void jumpAttackHitsTheTarget() {
        game.player.moveTo(300.5, 64, 0.5);
        Zombie zombie = ZombieBrains.zombie(level, 306.5, 0.5, new NearestAttackTargetBehavior(16, 16, java.util.List.of()), new JumpAttackBehavior());
        zombie.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        float health = game.player.getHealth();
        assertTrue(within(300, () -> game.player.getHealth() < health));
        // Read right after the first damaging tick, so the hit came from close range.
        assertTrue(zombie.distanceTo(game.player) < 3.5);
    }

    @Test
    void climbsAWallTowardATargetAbove() {
        // A wall 4 blocks high and 5 wide at x 401, with the player on top at y 68.
        for (int y = 64; y < 68; y++)
            for (int z = -2; z <= 2; z++)
                level.setBlockAndUpdate(new BlockPos(401, y, z), Blocks.STONE.defaultBlockState());
        game.player.moveTo(401.5, 68, 0.5);
        Zombie zombie = ZombieBrains.zombie(level, 400.5, 0.5, new ClimbBehavior());
        zombie.setTarget(game.player);
        // A push toward the wall at +x so the zombie touches it from the first tick.
        zombie.setDeltaMovement(0.2, 0, 0);
        // The top face is at 68; 67.9 leaves room for rounding.
        assertTrue(within(200, () -> zombie.getY() >= 67.9), "at " + zombie.position());
    }

    @Test
    void climberStuckUnderALedgeGivesUpOnTheSpot() {
        for (int y = 64; y < 68; y++)
            level.setBlockAndUpdate(new BlockPos(901, y, 0), Blocks.STONE.defaultBlockState());
        // A ledge over the neighbouring column the zombie's box reaches into holds its head down.
        level.setBlockAndUpdate(new BlockPos(900, 66, 1), Blocks.STONE.defaultBlockState());
        game.player.moveTo(901.5, 68, 0.5);
        ClimbBehavior climb = new ClimbBehavior();
        // At z 0.9 a zombie box of width 0.6 spans z 0.6 to 1.2, reaching into the column under
        // the ledge at z 1.
        Zombie zombie = ZombieBrains.zombie(level, 900.5, 0.9, climb);
        zombie.setTarget(game.player);
        zombie.setDeltaMovement(0.2, 0, 0);
        // One hundred ticks covers the forty still ticks and the zombie's first attempts.
        game.tick(100);
        // After 40 still ticks the spot is blacklisted, so the climb does not start again there.
        for (int i = 0; i < 20; i++) {
            assertNotEquals(net.minecraft.world.entity.ai.behavior.Behavior.Status.RUNNING, climb.getStatus(), "tick " + i);
            game.tick(1);
        }
        zombie.discard();
    }

    @Test
    void jumpAttackAddsItsTierBonusToTheHit() {
        game.player.moveTo(1000.5, 64, 0.5);
        game.player.setHealth(20);
        Zombie zombie = ZombieBrains.zombie(level, 1006.5, 0.5, new NearestAttackTargetBehavior(16, 16, java.util.List.of()), new JumpAttackBehavior());
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // Damage of 200 shows the bonus does not shrink with wear.
        sword.setDamageValue(200);
        zombie.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, sword);
        // Read with the sword in hand, so it is the base hit the expected health builds on.
        float hit = (float) zombie.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        // within stops on the first tick health falls, so only one hit is counted below.
        assertTrue(within(300, () -> game.player.getHealth() < 20));
        // The sword's hit, then 4 plus 0.6 per point of the iron tier's attack bonus (2), however worn.
        assertEquals(20 - hit - 5.2f, game.player.getHealth(), 0.01f);
        zombie.discard();
        game.player.setHealth(20);
    }

    @Test
    void flyingMountCarriesItsRiderOntoAPillar() {
        // A 7-block pillar at x 700 whose top face is at 71, where the player stands.
        for (int y = 64; y <= 70; y++)
            level.setBlockAndUpdate(new BlockPos(700, y, 0), Blocks.STONE.defaultBlockState());
        game.player.moveTo(700.5, 71, 0.5);
        Zombie zombie = ZombieBrains.zombie(level, 699.5, 0.5, new FlyRidingBehavior());
        zombie.setTarget(game.player);
        zombie.getBrain().setMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET, game.player);
        // The mount starts at the zombie's own spot and is handed the zombie as its rider.
        FlyingEntity mount = new FlyingEntity(level);
        mount.moveTo(699.5, 64, 0.5);
        level.addFreshEntity(mount);
        mount.scheduledRide(zombie);
        // All three must hold at once: dismounted, standing, and on top of the pillar.
        assertTrue(within(200, () -> !zombie.isPassenger() && zombie.onGround() && zombie.getY() >= 71), "at " + zombie.position());
        // Full health shows it was set down without fall damage.
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        zombie.discard();
    }

    @Test
    void swimsUpInWater() {
        // A four-block water column at x 500 from y 60 to 63.
        for (int y = 60; y < 64; y++)
            level.setBlockAndUpdate(new BlockPos(500, y, 0), Blocks.WATER.defaultBlockState());
        Zombie zombie = ZombieBrains.zombie(level, 500.5, 0.5, new SwimBehavior(1.0));
        // Moved down after spawning, since zombie() always spawns at 64.
        zombie.moveTo(500.5, 60, 0.5);
        double start = zombie.getY();
        // Start is read after the move, so the rise is counted from the bottom of the water.
        assertTrue(within(100, () -> zombie.getY() > start + 1.5), "at " + zombie.position());
    }

    @Test
    void avoidsADiggingZombie() {
        Zombie digger = ZombieBrains.zombie(level, 600.5, 0.5);
        // Settable because the brain registers ATTACK_TARGET_BLOCK_POS during the listener's Pre
        // phase in ZombieBrains.
        digger.getBrain().setMemory(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), new BlockPos(599, 64, 0));
        Zombie zombie = ZombieBrains.zombie(level, 601.5, 0.5, new AvoidBreakingBrickBehavior());
        // The two start one block apart and must end more than 3.5 blocks apart.
        assertTrue(within(100, () -> zombie.distanceTo(digger) > 3.5), "at " + zombie.position());
    }
}
