/*
 * Runs single zombie brain behaviours, one per case, each on a fresh scene built by ZombieBrains,
 * and waits a bounded number of ticks for the behaviour's visible result. Helpers set a zombie's
 * target both on the mob and in its brain memory, place stone, hand out items and tick until a
 * condition holds. Each case calls start itself, so every case gets its own game in its own
 * injected temporary directory.
 */
package com.solsanor.level.goal;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.solsanor.level.goal.brains.*;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.entity.FlyingEntity;
import com.solsanor.utils.ModUtils;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 19: zombie behaviours, each run by the zombie's brain on a scene made for it. */
class ZombieBehaviorsTest {
    /**
     * An instance field, so each case gets its own directory.
     */
    @TempDir
    Path dir;
    Game game;
    ServerLevel level;

    private void start() {
        game = ZombieBrains.start(dir);
        level = game.server.overworld();
    }

    /**
     * Stacks of 4, so a count of 3 afterwards shows exactly one item was used.
     */
    private static void hold(Zombie zombie, InteractionHand hand, net.minecraft.world.item.Item item) {
        zombie.setItemInHand(hand, new ItemStack(item, 4));
    }

    /** The zombie hunts the player, as NearestAttackTargetBehavior would set it. */
    private void hunt(Zombie zombie) {
        zombie.setTarget(game.player);
        zombie.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, game.player);
    }

    private void stone(int x, int y, int z) {
        level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
    }

    /**
     * Checked before each tick, so a condition already true needs no ticks; the final check also
     * counts a condition met on the last tick.
     */
    private boolean within(int ticks, BooleanSupplier done) {
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) game.tick(1);
        return done.getAsBoolean();
    }

    @Test
    void followWalksToTheTarget() {
        start();
        // Starts 10 blocks away; within 2.5 counts as reaching the target.
        Zombie z = ZombieBrains.zombie(level, 10.5, 0.5, new FollowBehavior(0.8));
        hunt(z);
        assertTrue(within(300, () -> z.distanceTo(game.player) < 2.5));
    }

    @Test
    void flyRidingCarriesTheZombieToATargetOutOfReach() {
        start();
        // The player stands on a single stone block in the air, out of the zombie's walking reach.
        stone(8, 69, 0);
        game.player.teleportTo(8.5, 70, 0.5);
        Zombie z = ZombieBrains.zombie(level, 0.5, 0.5, new FlyRidingBehavior());
        hunt(z);
        assertTrue(within(200, () -> z.getVehicle() instanceof FlyingEntity));
        // Reaching at least 69.9 high means the zombie got up beside the raised player.
        assertTrue(within(300, () -> z.distanceTo(game.player) < 2.0 && z.getY() >= 69.9));
    }

    @Test
    void tntBomberDropsLitTntFromItsMount() {
        start();
        Zombie z = ZombieBrains.zombie(level, 3.5, 0.5, new TNTBombBehavior());
        FlyingEntity mount = new FlyingEntity(level);
        mount.moveTo(3.5, 69, 0.5);
        level.addFreshEntity(mount);
        // Forced riding, so the bomber starts mounted.
        z.startRiding(mount, true);
        hold(z, InteractionHand.MAIN_HAND, Items.TNT);
        hunt(z);
        assertTrue(within(60, () -> !level.getEntitiesOfClass(PrimedTnt.class, new AABB(-10, 60, -10, 10, 80, 10)).isEmpty()));
        // One of the four TNT was used.
        assertEquals(3, z.getMainHandItem().getCount());
    }

    @Test
    void potionThrowerWeakensTheTarget() {
        start();
        hunt(ZombieBrains.zombie(level, 3.5, 0.5, new PotionThrowBehavior()));
        assertTrue(within(300, () -> game.player.hasEffect(MobEffects.WEAKNESS)));
    }

    @Test
    void nearbyPotionThrowersDoNotThrowTogether() {
        start();
        Zombie a = ZombieBrains.zombie(level, 8.5, 0.5, new PotionThrowBehavior());
        Zombie b = ZombieBrains.zombie(level, 8.5, 2.5, new PotionThrowBehavior());
        hunt(a);
        hunt(b);
        // Wrapped the same way the behaviour wraps it, so the test reads the behaviour's own
        // cooldown value.
        String cooldown = ModUtils.KeyWraps("potion_throw_cooldown");
        // a throw sets a 400-tick cooldown; a zombie that saw a neighbour's throw waits 40
        java.util.function.Predicate<Zombie> threw = z -> z.getPersistentData().getInt(cooldown) > 40;
        assertTrue(within(100, () -> threw.test(a) || threw.test(b)));
        // A further 30 ticks give the second zombie time to throw if it ignored the first's throw.
        game.tick(30);
        assertFalse(threw.test(a) && threw.test(b), "the second zombie saw the first one's throw and waited");
    }

    @Test
    void bowmanShootsTheTarget() {
        start();
        Zombie z = ZombieBrains.zombie(level, 10.5, 0.5, new RangedAttackBehavior(1.0, 30, 16.0F));
        hold(z, InteractionHand.MAIN_HAND, Items.BOW);
        hunt(z);
        assertTrue(within(200, () -> game.player.getHealth() < game.player.getMaxHealth()));
    }

    @Test
    void fishermanPullsTheTarget() {
        start();
        Zombie z = ZombieBrains.zombie(level, 6.5, 0.5, new UseFishingBehavior(30));
        hold(z, InteractionHand.OFF_HAND, Items.FISHING_ROD);
        hunt(z);
        // Passing x 1.0 means the player was pulled toward the zombie at x 6.5.
        assertTrue(within(200, () -> game.player.getX() > 1.0));
    }

    @Test
    void pearlThrowerTeleportsToTheTarget() {
        start();
        Zombie z = ZombieBrains.zombie(level, 12.5, 0.5, new UsePearlsBehavior());
        hold(z, InteractionHand.MAIN_HAND, Items.ENDER_PEARL);
        hunt(z);
        assertTrue(within(100, () -> z.distanceTo(game.player) < 5.0));
        // One of the four pearls was thrown.
        assertEquals(3, z.getMainHandItem().getCount());
    }

    @Test
    void shieldIsRaisedAgainstADrawnBow() {
        start();
        Zombie z = ZombieBrains.zombie(level, 3.5, 0.5, new UseShieldBehavior(32.0, java.util.List.of("minecraft:bow", "minecraft:trident")));
        z.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        Zombie archer = ZombieBrains.zombie(level, 9.5, 0.5);
        hold(archer, InteractionHand.MAIN_HAND, Items.BOW);
        // The archer starts drawing its bow, which the shield user must react to within 40 ticks.
        archer.startUsingItem(InteractionHand.MAIN_HAND);
        assertTrue(within(40, z::isBlocking));
        // hurt returns false when the raised shield blocks the attack.
        assertFalse(z.hurt(z.damageSources().mobAttack(archer), 5.0F));
    }

    @Test
    void lightBreakerPutsOutATorch() {
        start();
        BlockPos torch = new BlockPos(5, 64, 0);
        level.setBlockAndUpdate(torch, Blocks.TORCH.defaultBlockState());
        // No target is set: the breaker is expected to find the torch on its own.
        ZombieBrains.zombie(level, 0.5, 0.5, new FollowBreakBlockBehavior(8, 1.2, new String[]{"minecraft:torch"}));
        assertTrue(within(400, () -> level.getBlockState(torch).isAir()));
    }

    @Test
    void tntPlacerBlowsAHoleInTheWall() {
        start();
        ZombieBrains.wall(level, 2, -3, 3, Blocks.STONE);
        game.player.teleportTo(6.5, 64, 0.5);
        Zombie z = ZombieBrains.zombie(level, 1.5, 0.5, new PlaceUseTntBehavior(16.0F, 5));
        // A yaw of -90 faces positive x, toward the wall and the player.
        z.setYRot(-90.0F);
        hold(z, InteractionHand.MAIN_HAND, Items.TNT);
        hunt(z);
        // The wall block on the zombie's line at x 2 must be blown open.
        assertTrue(within(200, () -> level.getBlockState(new BlockPos(2, 64, 0)).isAir()));
    }

    @Test
    void riderClimbsOnAnotherZombie() {
        start();
        // A three-block stone pillar with the player on top, so the zombie can't reach by walking.
        for (int y = 64; y <= 66; y++) stone(6, y, 0);
        game.player.teleportTo(6.5, 67, 0.5);
        Zombie rider = ZombieBrains.zombie(level, 2.5, 0.5, new RideTargetBehavior(6.0F, 32, 1.0));
        Zombie mount = ZombieBrains.zombie(level, 4.5, 0.5);
        hunt(rider);
        // Success means the rider mounts the other zombie rather than any other entity.
        assertTrue(within(100, () -> rider.getVehicle() == mount));
    }

    @Test
    void headDispenserFiresVolleys() {
        start();
        Zombie z = ZombieBrains.zombie(level, 14.5, 0.5, new UltimateDispenserAttackBehavior());
        z.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DISPENSER));
        // Marks the zombie as a head-dispenser user for the behaviour.
        z.getPersistentData().putBoolean(ModUtils.KeyWraps("dispenser"), true);
        hunt(z);
        assertTrue(within(100, () -> game.player.getHealth() < game.player.getMaxHealth()));
    }

    @Test
    void tacticalSwapDrawsAGoldenAppleWhenHurt() {
        start();
        Zombie z = ZombieBrains.zombie(level, 5.5, 0.5, new TacticalSwapBehavior());
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(z);
        inv.addItem(new ItemStack(Items.GOLDEN_APPLE));
        // Written to NBT before the behaviour runs, so the stored inventory holds the apple.
        inv.saveToNBT();
        game.tick(1); // the mod's join-time attributes heal a new zombie on its first tick
        // Low health is what makes the swap draw the apple.
        z.setHealth(5.0F);
        assertTrue(within(60, () -> z.getMainHandItem().is(Items.GOLDEN_APPLE)));
    }
}
