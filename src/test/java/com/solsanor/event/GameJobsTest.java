/*
 * Plays several mod features through a running game: the day counter and its save, blood-moon
 * effects, the zombie brain, the sound tracker and sun immunity. Mob spawning is off, so the
 * zombies in play are the ones summon adds at a known x and z. Each is found again by those exact
 * coordinates.
 */
package com.solsanor.event;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.level.goal.brains.SensoryTrackerBehavior;
import com.solsanor.level.register.RegisterEffect;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.com.bunkercore.client.SkyRendererManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11, 13, 18 and 22 through the game as ServerForgeEvent joins them. */
class GameJobsTest {
    /**
     * The world directory is kept across the restart in the day-counter test, which calls start
     * again on the same path.
     */
    @TempDir
    static Path run;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(run, false);
        game.server.overworld().doMobSpawning = false;
    }

    private static Zombie summon(double x, double z) {
        game.command("/summon minecraft:zombie " + x + " 64 " + z);
        // Matches the exact coordinates given, within 64 blocks of the player, to tell this zombie
        // from any others.
        return game.server.overworld().getEntitiesOfClass(Zombie.class, game.player.getBoundingBox().inflate(64)).stream()
                .filter(zombie -> zombie.getX() == x && zombie.getZ() == z).findFirst().orElseThrow();
    }

    @Test
    void dayCounterFollowsTheClockAndIsSavedAcrossARestart() throws Exception {
        // 73000 is day 3 (3 × 24000 = 72000) plus 1000 ticks, and two more ticks give a time of
        // 1002.
        game.command("/time set 73000");
        game.tick(2);
        assertEquals(3, AllSyncValue.Instance.day);
        assertEquals(1002, AllSyncValue.Instance.time);
        Zombie zombie = summon(9.5, -2.5);
        game.tick(3);
        // The gear is read after a few ticks and must hold at least one minecraft item.
        String gear = gear(zombie);
        assertTrue(gear.contains("minecraft:"), gear);
        // Stopping saves the world, and the level data file is read as text and must hold the day
        // as a long.
        game.stop();
        Path saved = run.resolve("world/data/solsanor_level_data.dat");
        assertTrue(Files.readString(saved).contains("day:3L"), Files.readString(saved));
        // Starting again on the same directory reloads the saved world, and the zombie is found by
        // its UUID.
        start();
        Zombie restored = game.server.overworld().getEntitiesOfClass(Zombie.class, game.player.getBoundingBox().inflate(64)).stream()
                .filter(z -> z.getUUID().equals(zombie.getUUID())).findFirst().orElseThrow();
        assertEquals(gear, gear(restored), "the zombie came back with its gear");
        game.tick(5);
        assertEquals(3, AllSyncValue.Instance.day, "the clock came back with the world");
    }

    /**
     * Lists each slot's stack in slot order, so equal strings mean the same stacks in the same
     * slots.
     */
    private static String gear(Zombie zombie) {
        StringBuilder gear = new StringBuilder();
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values())
            gear.append(zombie.getItemBySlot(slot)).append(' ');
        return gear.toString();
    }

    @Test
    void bloodMoonBoostsZombiesCursesOthersAndRefusesSleep() {
        // 13000 is night, when the blood moon is switched on. The zombie summoned afterwards must
        // get the boost, and the player the curse, within five ticks.
        game.command("/time set 13000");
        game.tick(2);
        game.command("/solsanor moon event blood");
        Zombie zombie = summon(6.5, 6.5);
        game.tick(5);
        assertTrue(zombie.hasEffect(RegisterEffect.BLOOD_MOON_BOOST));
        assertTrue(game.player.hasEffect(RegisterEffect.BLOOD_MOON_PLAYER));
        game.newChatLines();
        // Sleeping is refused as not possible now, and the refusal shows up in chat a tick later.
        assertEquals(Player.BedSleepingProblem.NOT_POSSIBLE_NOW, game.player.startSleepInBed(game.player.blockPosition()));
        game.tick(1);
        assertFalse(game.newChatLines().isEmpty(), "the refusal is broadcast");
        assertTrue(SkyRendererManager.getActiveRenderer(Level.OVERWORLD).enabled, "the blood-moon sky is on");
        // a boosted zombie made faster than the cap is held at the cap tick after tick
        zombie.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.6);
        // Checked on four ticks in a row, so the cap must be applied again each tick, not just
        // once.
        for (int i = 0; i < 4; i++) {
            game.tick(1);
            assertTrue(zombie.getAttributeValue(Attributes.MOVEMENT_SPEED) <= 0.46, "tick " + i + ": " + zombie.getAttributeValue(Attributes.MOVEMENT_SPEED));
        }
        // Switching back to the time mode removes the boost within two ticks.
        game.command("/solsanor moon event time");
        game.tick(2);
        assertFalse(zombie.hasEffect(RegisterEffect.BLOOD_MOON_BOOST));
    }

    @Test
    void zombiesGetTheModsBrainAndItTicks() {
        Zombie zombie = summon(-6.5, 3.5);
        Brain<?> brain = zombie.getBrain();
        // 40 ticks give the brain time to start at least one behaviour.
        game.tick(40);
        assertFalse(brain.getRunningBehaviors().isEmpty(), "behaviours run as the brain ticks");
    }

    /** Where the zombie's sound tracker was sent by what it heard (null: it heard nothing). */
    private static BlockPos heard(SensoryTrackerBehavior ear) throws Exception {
        // targetPos is private, so it is read by reflection.
        java.lang.reflect.Field target = SensoryTrackerBehavior.class.getDeclaredField("targetPos");
        target.setAccessible(true);
        return (BlockPos) target.get(ear);
    }

    /** A zombie without the mod's brain, listening with a running sound tracker of its own. */
    private static SensoryTrackerBehavior listening(Zombie zombie) {
        SensoryTrackerBehavior ear = new SensoryTrackerBehavior();
        // The tracker is keyed by the zombie's UUID, so a second call replaces the first and
        // starts with nothing heard.
        SensoryTrackerBehavior.REGISTRY.put(zombie.getUUID(), ear);
        return ear;
    }

    @Test
    void explosionsAndFootstepsReachZombiesEars() throws Exception {
        // a quiet morning: no night event, no other zombies, and none with a brain (no target, no tracker of its own)
        game.command("/time set 1000");
        game.command("/solsanor moon event time");
        ConfigData.enableConfigData.Data.get("goal_enable").enable = false;
        // Removes every entity but the player, so only the zombie summoned next can hear.
        game.server.overworld().getAllEntities().forEach(entity -> {
            if (entity != game.player)
                entity.discard();
        });
        Zombie zombie = summon(-20.5, 20.5);
        SensoryTrackerBehavior ear = listening(zombie);
        // an explosion on the zombie's own block: heard for certain
        game.server.overworld().explode(null, -20.5, 64, 20.5, 1.0F, Level.ExplosionInteraction.NONE);
        // Read at once, before the footstep part replaces the tracker.
        BlockPos explosion = heard(ear);

        // a survival player walking on wool, a zombie a block beside: the steps are too soft for it
        // (unmuffled, each step every 12 ticks would reach it with a chance near one half)
        for (int z = 30; z < 80; z++)
            game.server.overworld().setBlockAndUpdate(new BlockPos(40, 63, z), Blocks.WHITE_WOOL.defaultBlockState());
        // A fresh tracker, so only the footsteps count.
        ear = listening(zombie);
        net.minecraft.world.phys.Vec3 start = game.player.position();
        // The wool runs from z 30 to 79 at y 63, so the walk starts on it.
        game.player.moveTo(40.5, 64, 30.5, 0, 0);
        for (int i = 0; i < 360; i++) { // walking south along the wool
            // Velocity is set each tick: 0.12 south for 360 ticks would be about 43 blocks, ending
            // near z 73.7, inside the 70 to 80 checked below. The zombie is kept one block east of
            // the player throughout.
            game.player.setDeltaMovement(0, -0.1, 0.12);
            zombie.moveTo(game.player.getX() + 1, 64, game.player.getZ(), 0, 0);
            game.tick(1);
        }
        double walked = game.player.getZ();
        // The player, the registry and the goal flag are put back before the checks, so a failing
        // check does not leave them changed.
        game.player.moveTo(start.x, start.y, start.z, 0, 0);
        SensoryTrackerBehavior.REGISTRY.remove(zombie.getUUID());
        ConfigData.enableConfigData.Data.get("goal_enable").enable = true;
        // The explosion at x -20.5, z 20.5 floors to block -21, 20.
        assertEquals(new BlockPos(-21, 64, 20), explosion);
        assertTrue(walked > 70 && walked < 80, "walked to " + walked);
        assertNull(heard(ear));
    }

    @Test
    void zombiesAreImmuneToTheSunBySettings() {
        // 6000 is midday, and the helmet is removed below so nothing shades the zombie.
        game.command("/time set 6000");
        ConfigData.enableConfigData.Data.get("equip_enable").enable = false; // no day-scaled helmets shading them
        // No backpacks, brains or earlier zombies: their arrows and TNT meant for the player hit zombies too.
        ConfigData.enableConfigData.Data.get("goal_enable").enable = false;
        game.server.overworld().getAllEntities().forEach(entity -> {
            if (entity != game.player)
                entity.discard();
        });
        Zombie immune = summon(3.5, -8.5);
        immune.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.item.ItemStack.EMPTY);
        float health = immune.getHealth();
        int burningTicks = 0;
        // Counts ticks on fire over 200 ticks. Fewer than 40, with no health lost, means the fire
        // is put out each time.
        for (int i = 0; i < 200; i++) {
            game.tick(1);
            burningTicks += immune.isOnFire() ? 1 : 0;
        }
        assertTrue(burningTicks < 40, "the sun's fire is put out each tick: " + burningTicks);
        assertEquals(health, immune.getHealth());
        // With sun immunity off, a new zombie catches fire, but fire immunity still keeps its
        // health. Turning that off too lets it burn within 100 ticks.
        ConfigData.enableConfigData.Data.get("immune_sun_enable").enable = false;
        Zombie burning = summon(-3.5, -8.5);
        burning.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.item.ItemStack.EMPTY);
        health = burning.getHealth();
        game.tick(200);
        assertTrue(burning.isOnFire(), "without sun immunity it catches fire");
        assertEquals(health, burning.getHealth(), "fire immunity keeps it whole");
        ConfigData.enableConfigData.Data.get("immune_fire").enable = false;
        game.tick(100);
        assertTrue(burning.getHealth() < health, "without fire immunity it burns");
        ConfigData.enableConfigData.Data.get("immune_sun_enable").enable = true;
        ConfigData.enableConfigData.Data.get("immune_fire").enable = true;
        ConfigData.enableConfigData.Data.get("goal_enable").enable = true;
    }
}
