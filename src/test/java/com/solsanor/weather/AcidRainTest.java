/*
 * Starts the game in a temporary folder and checks an acid-rain night from start to end. First, a
 * /weather command opens a manual window that keeps the queued acid night from bringing rain. Then
 * the window is closed, and the test checks for rain, magic damage to the player, a green weather
 * colour and green rain-splash particles. A block set above the player must then stop the hits,
 * while grass tops near the player turn to dirt. Finally, moving the time to the next day must end
 * the rain.
 */
package com.solsanor.weather;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Game;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16 as the game runs it: the /weather window, then an acid-rain night: rain, acid, worn ground, green rain. */
class AcidRainTest {
    /**
     * Counts magic-damage events on the player, as fed by the bus listener; it is reset before the
     * roof phase so that check sees only later hits.
     */
    private int acidHits;

    @Test
    void acidRainHurtsWearsAndTintsUnlessOverridden(@TempDir Path dir) throws Exception {
        Game game = Game.start(dir, false);
        ServerLevel level = game.server.overworld();
        level.doMobSpawning = false; // no zombies: their arrows, TNT and digging are other jobs
        com.solsanor.config.ConfigData.SpawnerData.rules = java.util.Map.of();
        // Only hits on this player with the magic damage type add 1; every other damage event adds
        // 0.
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post e) -> acidHits += e.getEntity() == game.player && e.getSource().is(DamageTypes.MAGIC) ? 1 : 0);
        game.tick(1);
        game.command("/weather clear");
        // The command must open a manual window that ends after the current game time, so the acid
        // night below starts inside it.
        assertTrue(EnvironmentManager.manualWeatherOverrideUntil > level.getGameTime());
        AllSyncValue.Instance.nextNightMode = ModeEventType.ACID_RAIN;
        game.command("/time set 14000");
        game.tick(20);
        assertEquals(ModeEventType.ACID_RAIN, AllSyncValue.Instance.mode);
        assertFalse(level.getLevelData().isRaining(), "the manual window keeps the acid rain away");

        // Setting the window's end to now closes it, so the following ticks may start the acid
        // rain.
        EnvironmentManager.manualWeatherOverrideUntil = level.getGameTime();
        BlockPos pos = game.player.blockPosition();
        // Grass tops in the 121 by 121 columns around the player, taken before any acid falls, as
        // the baseline for the roof phase.
        int grass = SeasonTest.countTop(level, pos, Blocks.GRASS_BLOCK);
        game.tick(40);
        assertTrue(level.isRaining());
        assertTrue(acidHits > 0, "acid on the player");
        assertArrayEquals(new float[]{0.2f, 0.8f, 0.2f, 1.0f}, Minecraft.getInstance().levelRenderer.drawnWeatherColor);
        // Reads the first particle's green channel by reflection; 0.8 matches the green of the
        // drawn weather colour.
        var green = Particle.class.getDeclaredField("gCol");
        green.setAccessible(true);
        assertEquals(0.8f, green.getFloat(Minecraft.getInstance().particleEngine.particles.get(0)), "rain splashes are green");

        level.setBlockAndUpdate(pos.above(3), Blocks.OBSIDIAN.defaultBlockState()); // acid wears stone down to falling gravel
        acidHits = 0;
        game.tick(200);
        assertEquals(0, acidHits, "a roof keeps the acid off");
        assertTrue(SeasonTest.countTop(level, pos, Blocks.GRASS_BLOCK) < grass && SeasonTest.countTop(level, pos, Blocks.DIRT) > 0);

        // 24000 is the start of the next day, so the acid night must be over.
        game.command("/time set 24000");
        game.tick(20);
        assertFalse(level.getLevelData().isRaining(), "the acid rain ends with its night");
    }
}
