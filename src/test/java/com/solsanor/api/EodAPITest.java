/*
 * Walks the public API through one running game, checking that reads follow the world clock and
 * that setters clamp or refuse values that are out of range or out of season.
 */
package com.solsanor.api;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;
import net.minecraft.client.main.Game;
import org.com.bunkercore.talent.TalentCostHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 33: other mods read and set day, time, temperature, season, night events, and read money. */
class EodAPITest {
    @Test
    void readsAndSetsWhatItOffers(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        // 54000 is two full 24000-tick days plus 6000, hence day 2 and a time of 6000, with one
        // tick of slack allowed.
        game.command("/time set 54000");
        game.tick(1);
        assertEquals(2, EodAPI.getCurrentDay());
        assertTrue(EodAPI.getCurrentTime() >= 6000 && EodAPI.getCurrentTime() <= 6001);
        assertTrue(EodAPI.isDay());

        EodAPI.setCurrentDay(7);
        // A negative day is ignored, leaving 7.
        EodAPI.setCurrentDay(-1);
        assertEquals(7, EodAPI.getCurrentDay());
        game.tick(1); // the server tick reads the day from the clock, which moved with it
        assertEquals(7, EodAPI.getCurrentDay());
        EodAPI.setTemperature(150f);
        assertEquals(100f, EodAPI.getTemperature());
        // Temperature is clamped to the range -100 to 100.
        EodAPI.setTemperature(-120f);
        assertEquals(-100f, EodAPI.getTemperature());

        EodAPI.setSeason(SeasonType.SUMMER);
        // Mode names are accepted in lower case.
        assertTrue(EodAPI.setMode("acid_rain"));
        assertTrue(EodAPI.isAcidRainEventActive() && EodAPI.isSummer());
        // Per the asserts below, winter turns the acid-rain night back to TIME and refuses a new
        // one, while blood nights are still allowed.
        EodAPI.setSeason(SeasonType.WINTER);
        assertEquals(ModeEventType.TIME, EodAPI.getModeType());
        assertTrue(EodAPI.isWinter() && EodAPI.getSeason() == SeasonType.WINTER);
        assertFalse(EodAPI.setMode(ModeEventType.ACID_RAIN));
        assertFalse(EodAPI.setMode("nonsense"));
        assertTrue(EodAPI.setMode(ModeEventType.BLOOD));
        assertEquals("BLOOD", EodAPI.getMode());
        assertTrue(EodAPI.setNextNightMode(ModeEventType.METEOR));
        assertEquals("METEOR", EodAPI.getNextNightMode());
        assertEquals(ModeEventType.METEOR, EodAPI.getNextNightModeType());

        EodAPI.moneyOf(game.player).setMoneyValue(42.5f);
        TalentCostHandler.sendSync(game.player);
        game.tick(1);
        assertEquals(42.5f, EodAPI.getOfMoney());
        game.stop();
    }
}
