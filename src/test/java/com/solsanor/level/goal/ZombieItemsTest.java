/*
 * Checks the item, equipment, sensing, vehicle and backpack behaviours on one game that is started
 * once for the class. Each test spawns its zombie with ZombieBrains at its own x, hundreds of
 * blocks from the others, so the sites do not overlap, while the player waits far off at -500.
 * Most tests then tick with within() until the wanted state shows or the tick budget runs out. One
 * test swaps the shared game and level for a new server, which the tests run after it then use.
 */
package com.solsanor.level.goal;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import com.solsanor.level.goal.brains.*;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 19-21: eat golden apple, equip from chest, pick up equipment, break vehicle, sensory tracking; backpack and revival. */
class ZombieItemsTest {
    static Game game;
    static ServerLevel level;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = ZombieBrains.start(dir);
        level = game.server.overworld();
        // Keeps the player away from the sites near the x axis; tests that move it put it back
        // here.
        game.player.moveTo(-500.5, 64, -500.5);
    }

    /**
     * Ticks one at a time, stopping as soon as the condition holds, and returns its value after at
     * most max ticks; a condition already true costs no tick. The condition is read several times,
     * so it must have no side effects.
     */
    static boolean within(int max, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++)
            game.tick(1);
        return condition.getAsBoolean();
    }

    @Test
    void eatsAGoldenAppleWhenHurt() {
        Zombie zombie = ZombieBrains.zombie(level, 0.5, 0.5, new EatGoldenAppleBehavior());
        zombie.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE));
        // Five ticks at full health before the damage, so the brain has run once before health
        // drops to 8 of 20.
        game.tick(5);
        zombie.setHealth(8);
        assertTrue(within(100, () -> zombie.hasEffect(MobEffects.ABSORPTION)));
        assertTrue(zombie.getHealth() > 8);
        // The apple must have left the hand, not only its effect having appeared.
        assertFalse(zombie.getMainHandItem().is(Items.GOLDEN_APPLE));
    }

    @Test
    void takesEquipmentFromAChest() {
        BlockPos pos = new BlockPos(104, 64, 0);
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        chest.setItem(0, new ItemStack(Items.IRON_SWORD));
        // The chest lies four blocks east of the zombie; the same rule list is used by the
        // chest-looting test in ZombieWorkTest.
        Zombie zombie = ZombieBrains.zombie(level, 100.5, 0.5,
                new EquipFromChestBehavior(8, 1.2, List.of("container:minecraft:chest", "items:regex:.*")));
        assertTrue(within(200, () -> chest.getItem(0).isEmpty()));
        // The taken sword is looked for in the backpack, not the hand.
        assertTrue(ZombieVirtualInventory.getOrCreate(zombie).hasItem(Items.IRON_SWORD, 1));
    }

    @Test
    void picksUpEquipment() {
        ItemEntity sword = new ItemEntity(level, 204.5, 64, 0.5, new ItemStack(Items.DIAMOND_SWORD));
        level.addFreshEntity(sword);
        Zombie zombie = ZombieBrains.zombie(level, 200.5, 0.5, new PickupEquipmentBehavior());
        assertTrue(within(300, () -> sword.isRemoved()));
        // Either the hand or the backpack counts, so the test does not fix where the behaviour
        // stores a picked-up weapon.
        assertTrue(zombie.getMainHandItem().is(Items.DIAMOND_SWORD) || ZombieVirtualInventory.getOrCreate(zombie).hasItem(Items.DIAMOND_SWORD, 1));
    }

    @Test
    void keepsIronArmourOverAnUnenchantedLeatherPiece() {
        ItemEntity leather = new ItemEntity(level, 2104.5, 64, 0.5, new ItemStack(Items.LEATHER_CHESTPLATE));
        level.addFreshEntity(leather);
        Zombie zombie = ZombieBrains.zombie(level, 2100.5, 0.5, new PickupEquipmentBehavior());
        // Set after spawning but before any tick, so the brain sees the iron piece when it first
        // meets the leather.
        zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        assertTrue(within(300, leather::isRemoved));
        // The leather entity is removed yet the iron stays worn, so the pickup must not have
        // swapped them.
        assertTrue(zombie.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE));
    }

    @Test
    void aFullBackpackDropsTheReplacedArmourAndWeapon() {
        ItemStack wornArmour = new ItemStack(Items.IRON_CHESTPLATE);
        wornArmour.setDamageValue(100);
        ItemStack wornSword = new ItemStack(Items.IRON_SWORD);
        wornSword.setDamageValue(100);
        ItemEntity armour = new ItemEntity(level, 2204.5, 64, 0.5, new ItemStack(Items.IRON_CHESTPLATE));
        ItemEntity sword = new ItemEntity(level, 2304.5, 64, 0.5, new ItemStack(Items.IRON_SWORD));
        level.addFreshEntity(armour);
        level.addFreshEntity(sword);
        Zombie armoured = ZombieBrains.zombie(level, 2200.5, 0.5, new PickupEquipmentBehavior());
        Zombie armed = ZombieBrains.zombie(level, 2300.5, 0.5, new PickupEquipmentBehavior());
        // Copies are worn so wornArmour and wornSword stay unchanged as references for the ground
        // check at the end.
        armoured.setItemSlot(EquipmentSlot.CHEST, wornArmour.copy());
        armed.setItemInHand(InteractionHand.MAIN_HAND, wornSword.copy());
        // SLOT_COUNT full stacks of stone leave no backpack room, so a replaced piece can only be
        // dropped.
        for (Zombie zombie : List.of(armoured, armed))
            for (int i = 0; i < ZombieVirtualInventory.SLOT_COUNT; i++)
                ZombieVirtualInventory.getOrCreate(zombie).addItem(new ItemStack(Items.STONE, ZombieVirtualInventory.MAX_STACK_SIZE));
        assertTrue(within(300, () -> armour.isRemoved() && sword.isRemoved()));
        // A damage of 0 shows the fresh item from the ground is now worn instead of the one
        // damaged to 100.
        assertEquals(0, armoured.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
        assertEquals(0, armed.getMainHandItem().getDamageValue());
        // isSameItemSameComponents compares damage too, so only the worn 100-damage stacks match;
        // the box spans both sites, x 2190 to 2310.
        for (ItemStack worn : List.of(wornArmour, wornSword))
            assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(2190, 60, -10, 2310, 70, 10),
                    e -> ItemStack.isSameItemSameComponents(e.getItem(), worn)).isEmpty(), "the replaced " + worn + " lies on the ground");
    }

    @Test
    void followsASolidLightInTheDark() {
        // a roof keeps the sky off the zombie; a ring of glowstone 8 blocks round it lights its spot only to 7
        level.setBlockAndUpdate(new BlockPos(2400, 67, 0), Blocks.STONE.defaultBlockState());
        // The sum test picks the ring of cells at a taxicab distance of exactly 8 from the zombie,
        // built two blocks high.
        for (int dx = -8; dx <= 7; dx++)
            for (int dz = -8; dz <= 7; dz++)
                if (Math.abs(dx) + Math.abs(dz) == 8)
                    for (int y = 64; y <= 65; y++)
                        level.setBlockAndUpdate(new BlockPos(2400 + dx, y, dz), Blocks.GLOWSTONE.defaultBlockState());
        Zombie zombie = ZombieBrains.zombie(level, 2400.5, 0.5, new SensoryTrackerBehavior());
        // A squared distance over 9 means the zombie moved more than 3 blocks from its start.
        assertTrue(within(1200, () -> zombie.distanceToSqr(2400.5, 64, 0.5) > 9), "at " + zombie.position());
    }

    @Test
    void breaksTheBoatItRides() {
        Boat boat = EntityType.BOAT.create(level);
        boat.moveTo(300.5, 64, 0.5);
        level.addFreshEntity(boat);
        Zombie zombie = ZombieBrains.zombie(level, 300.5, 0.5, new BarkerVehicleBehavior());
        // The true argument forces the mount.
        zombie.startRiding(boat, true);
        assertTrue(within(120, boat::isRemoved));
        assertNull(zombie.getVehicle());
        // The box reaches 5 blocks round the boat's spot; a boat item there shows the boat was
        // broken, not just removed.
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(295, 60, -5, 305, 70, 5), e -> e.getItem().is(Items.OAK_BOAT)).isEmpty());
    }

    @Test
    void followsTheScentOfAHurtPlayer() {
        // Six blocks from the zombie, with health at 4 of 20.
        game.player.moveTo(406.5, 64, 0.5);
        game.player.setHealth(4);
        Zombie zombie = ZombieBrains.zombie(level, 400.5, 0.5, new SensoryTrackerBehavior());
        assertTrue(within(200, () -> zombie.distanceTo(game.player) < 2.5), "at " + zombie.position());
        // Health and position are reset so later tests meet an unhurt player far off; a failed
        // assertion above skips this reset.
        game.player.setHealth(20);
        game.player.moveTo(-500.5, 64, -500.5);
    }

    @Test
    void backpackLoadoutIsKeptThroughAReload() {
        // No behaviours, so only the inventory handler acts on this zombie.
        Zombie zombie = ZombieBrains.zombie(level, 500.5, 0.5);
        RevivalTotemHandler.initZombieInventory(zombie);
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(zombie);
        // The count is kept so the reload must give back the same number, not just one within 1 to
        // 3.
        int totems = inv.countItem(Items.TOTEM_OF_UNDYING);
        assertTrue(totems >= 1 && totems <= 3);
        assertTrue(inv.countItem(Items.COBBLESTONE) >= 256);
        // saveWithoutId writes the zombie's data, including the backpack, into the tag; load on a
        // new zombie then rebuilds it.
        CompoundTag saved = zombie.saveWithoutId(new CompoundTag());
        zombie.discard();
        Zombie reloaded = EntityType.ZOMBIE.create(level);
        reloaded.load(saved);
        level.addFreshEntity(reloaded);
        assertEquals(totems, ZombieVirtualInventory.getOrCreate(reloaded).countItem(Items.TOTEM_OF_UNDYING));
        assertTrue(ZombieVirtualInventory.getOrCreate(reloaded).countItem(Items.COBBLESTONE) >= 256);
    }

    @Test
    void backpackIsSavedOnANewServerInTheSameProcess(@TempDir Path fresh) {
        // Stops the shared game; game and level then point at the new server for this and any
        // later test.
        game.stop();
        game = ZombieBrains.start(fresh);
        level = game.server.overworld();
        game.player.moveTo(-500.5, 64, -500.5);
        Zombie zombie = ZombieBrains.zombie(level, 700.5, 0.5);
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(zombie);
        inv.addItem(new ItemStack(Items.ENDER_PEARL, 2));
        // Adding the pearls marks the backpack dirty, so the flush is expected to report a save.
        assertTrue(inv.flushSaveIfDirty());
        assertTrue(within(100, () -> ZombieVirtualInventory.hasInventory(zombie)), "the backpack reached the zombie's saved data");
    }

    /**
     * Death is simulated by calling the handler directly rather than killing the zombie.
     */
    @Test
    void revivalTotemRaisesTheZombieOver80Ticks() {
        Zombie zombie = ZombieBrains.zombie(level, 600.5, 0.5);
        // Ticks first so the zombie is settled and its Y reading stable.
        game.tick(5);
        ZombieVirtualInventory.getOrCreate(zombie).addItem(new ItemStack(Items.TOTEM_OF_UNDYING));
        double y = zombie.getY();
        zombie.setHealth(0F); // dying, as in LivingDeathEvent: the backpack is still reached
        // As the death handler does: each death rolls the 35% chance until the totem is used.
        boolean revived = false;
        // With a 35% chance per try, all 200 tries failing has odds near 4 in 10^38, so the loop
        // all but surely ends with a revival.
        for (int i = 0; i < 200 && !revived; i++)
            revived = RevivalTotemHandler.tryRevive(zombie);
        assertTrue(revived);
        assertFalse(ZombieVirtualInventory.getOrCreate(zombie).hasItem(Items.TOTEM_OF_UNDYING, 1));
        // Zombie max health is 20, so a revived zombie has 10.
        assertEquals(zombie.getMaxHealth() / 2, zombie.getHealth());
        assertTrue(RevivalTotemHandler.shouldImmuneDamage(zombie, zombie.damageSources().inWall()));
        // Each of the 80 rounds advances the revival once, then the world once, in that order.
        for (int i = 0; i < 80; i++) {
            RevivalTotemHandler.tickRevival(zombie);
            game.tick(1);
        }
        assertFalse(RevivalTotemHandler.isReviving(zombie));
        // Within 0.1 of the height before death, so the revival leaves the zombie where it
        // started.
        assertEquals(y, zombie.getY(), 0.1);
    }
}
