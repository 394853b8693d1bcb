/*
 * Checks the player money component: that it is one object per player, that it accepts positive
 * additions and refuses negative ones, that it reaches the client, and that it moves with zombie
 * kills, a hardcore rescue and a normal death.
 */
package com.solsanor.api;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.client.main.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.com.bunkercore.capability.EconomyComponent;
import org.com.bunkercore.talent.TalentCostHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 31: the money behind EodAPI.moneyOf; zombie kills pay, death costs, a lethal hardcore hit is bought off. */
class EconomyTest {
    @Test
    void moneyLivesOnThePlayerAndReachesTheClient(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        EconomyComponent money = EodAPI.moneyOf(game.player);
        assertSame(money, EodAPI.moneyOf(game.player));
        assertTrue(money.tryAdd(12.5f));
        // The refused add leaves 12.5, so taking 2.5 off gives the 10 that the client later reads.
        assertFalse(money.tryAdd(-3f));
        money.setMoneyValue(money.getMoneyValue() - 2.5f);
        TalentCostHandler.sendSync(game.player);
        game.tick(1);
        assertEquals(10f, EodAPI.getOfMoney());
        game.stop();
    }

    @Test
    void zombieKillsPayDeathCostsAndHardcoreBuysOffALethalHit(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        ServerPlayer player = game.player;
        ServerLevel level = player.serverLevel();
        EconomyComponent money = EodAPI.moneyOf(player);
        for (int i = 0; i < 30; i++) {
            Zombie zombie = new Zombie(level);
            zombie.moveTo(4.5, 64, 4.5);
            level.addFreshEntity(zombie);
            for (int hit = 0; hit < 5 && zombie.isAlive(); hit++) {
                // Clearing the hurt cooldown lets each 1000-point hit land, with at most five
                // tries per zombie.
                zombie.invulnerableTime = 0;
                zombie.hurt(level.damageSources().playerAttack(player), 1000);
            }
        }
        assertTrue(money.getMoneyValue() > 0, "zombie kills paid");
        game.tick(1);
        // After a tick, the reward text shows on the action bar with a leading plus.
        assertTrue(game.newActionBarLines().stream().anyMatch(line -> line.startsWith("+")), "the reward is shown");

        money.setMoneyValue(200);
        game.server.setHardcore(true);
        player.hurt(level.damageSources().generic(), 1000);
        assertTrue(player.isAlive());
        // 200 less 30% of 200 is 140.
        assertEquals(140f, money.getMoneyValue(), 0.01f, "the rescue cost 30%");

        game.server.setHardcore(false);
        // Without this reset, the second hit could be swallowed by the cooldown left from the
        // first.
        player.invulnerableTime = 0;
        player.hurt(level.damageSources().generic(), 1000);
        assertTrue(player.isDeadOrDying());
        // The 5% is taken from the 140 that is left: 140 - 7 = 133.
        assertEquals(133f, money.getMoneyValue(), 0.01f, "death cost 5%");
        game.stop();
    }
}
