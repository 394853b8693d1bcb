package com.solsanor.event;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Game;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12: dawn and dusk messages are typed into chat letter by letter, with the player and day filled in. */
class TypewriterChatTickerTest {
    @Test
    void typesDawnAndDuskMessages(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        game.tick(1); // the first tick is a dawn: the join line and the dawn message's line arrive
        List<String> dawn = typed(game);
        assertTrue(dawn.stream().anyMatch(m -> m.contains("Dev") && m.contains("0")), dawn.toString());
        com.solsanor.event.data.AllSyncValue.Instance.nextNightMode = com.solsanor.utils.type.ModeEventType.TIME; // no event broadcasts
        game.command("/time set 13000");
        List<String> dusk = typed(game);
        assertFalse(dusk.isEmpty());
        assertTrue(dusk.stream().noneMatch(dawn::contains), dusk.toString());
        assertTrue(game.chatMessages().stream().noneMatch(m -> m.content().getString().contains("${")));

        // a line arriving while a message is typed stays; the typing goes on in its own line
        game.command("/time set 24000");
        game.tick(5);
        game.command("/solsanor daysystem query");
        String reply = game.chatMessages().get(0).content().getString();
        game.tick(80);
        List<String> lines = game.chatMessages().stream().map(m -> m.content().getString()).toList();
        assertTrue(lines.contains(reply), lines.toString());
        assertTrue(lines.stream().anyMatch(line -> line.contains("Dev") && line.contains("1")), lines.toString());
        game.stop();
    }

    /** The messages typed in 80 ticks: each tick adds one letter to the newest chat line, a new message starts a new line. */
    private static List<String> typed(Game game) {
        List<String> done = new ArrayList<>();
        int lines = game.chatMessages().size();
        String prev = game.chatMessages().get(0).content().getString();
        boolean ours = prev.isEmpty(); // the newest line is being typed from its start
        for (int i = 0; i < 80; i++) {
            game.tick(1);
            String cur = game.chatMessages().get(0).content().getString();
            if (game.chatMessages().size() > lines) {
                assertEquals(lines + 1, game.chatMessages().size());
                assertTrue(cur.length() <= 1, cur);
                if (ours) done.add(prev);
                ours = true;
                lines++;
            } else
                assertTrue(cur.equals(prev) || cur.startsWith(prev) && cur.length() == prev.length() + 1, prev + " -> " + cur);
            prev = cur;
        }
        if (ours) done.add(prev);
        return done;
    }
}
