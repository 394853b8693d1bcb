/*
 * Runs a game through real ticks and reads the text lines the HUD draws. The day label must appear
 * for the current day. Money must show only after the money option is enabled and the value is
 * synced. Turning the HUD off must remove the day label.
 */
package com.solsanor.client.render.hud;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.solsanor.api.EodAPI;
import com.solsanor.config.ConfigData;
import net.minecraft.client.main.Game;
import net.minecraft.network.chat.Component;
import org.com.bunkercore.talent.TalentCostHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 32: the HUD draws the day, and the money when enabled. */
class ScreenLabelHudTest {
    @Test
    void drawsDayAndMoney(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        String day3 = Component.translatable("solsanor.hud.day", 3).getString();
        assertTrue(day3.contains("3"));
        // 72000 ticks is three 24000-tick days, so the label must read day 3.
        game.command("/time set 72000");
        game.tick(1);
        assertTrue(game.hudText().contains(day3), game.hudText().toString());
        assertFalse(game.hudText().stream().anyMatch(t -> t.contains("12.5")));

        ConfigData.ScreenConfigData.enable_show_money = true;
        EodAPI.moneyOf(game.player).setMoneyValue(12.5f);
        TalentCostHandler.sendSync(game.player);
        game.tick(2);
        assertTrue(game.hudText().stream().anyMatch(t -> t.contains("12.5")), game.hudText().toString());

        ConfigData.ScreenConfigData.showHud = false;
        game.tick(1);
        assertFalse(game.hudText().contains(day3));
        game.stop();
    }
}
