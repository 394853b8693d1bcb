/*
 * Registers three command paths under one literal through CommandHelper.addCommon, where each
 * angle-bracket piece names a typed argument. The handler reads each parsed value by that name
 * from its args map. The commands are then run as the player, checking both the values handed over
 * and the error lines for bad input.
 */
package com.solsanor.command;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.client.main.Game;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class CommandHelperTest {
    @Test
    void buildsPathsAndHandsParsedValuesByName() throws Exception {
        Game game = Game.start(Files.createTempDirectory("cmdhelper"), false);
        List<Object> seen = new ArrayList<>();
        LiteralArgumentBuilder<CommandSourceStack> t = Commands.literal("t");
        CommandHelper.addCommon(t, new String[]{"a", "<int:x>", "<long:y>", "<float:z>"}, (ctx, args) -> {
            int x = (Integer) args.get("x");
            seen.add(x);
            seen.add(args.get("y"));
            seen.add(args.get("z"));
            return 1;
        });
        CommandHelper.addCommon(t, new String[]{"a", "info"}, (ctx, args) -> {
            ctx.getSource().sendSuccess(() -> Component.literal("info"), false);
            return 1;
        });
        CommandHelper.addCommon(t, new String[]{"p", "<server_player:target>"}, (ctx, args) -> {
            ServerPlayer p = args.get("target");
            seen.add(p);
            return 1;
        });
        // A double argument type is refused when the path is built, before anything is registered.
        assertThrows(IllegalArgumentException.class,
                () -> CommandHelper.addCommon(t, new String[]{"<double:d>"}, (ctx, args) -> 1));
        game.server.getCommands().getDispatcher().register(t);

        // 40000000000 is above the int maximum of 2147483647, so y parses only because it is
        // declared long.
        game.command("/t a 3 40000000000 2.5");
        game.command("/t a info");
        game.command("/t p Dev");
        assertEquals(List.of(3, 40000000000L, 2.5f, game.player), seen);
        assertEquals(List.of("info"), game.newChatLines());
        // x is not an integer and Nobody is not online, so each command yields one error line, and
        // the missing player's is the second.
        game.command("/t a x");
        game.command("/t p Nobody");
        List<String> errors = game.newChatLines();
        assertEquals(2, errors.size());
        assertEquals("No player was found", errors.get(1));
        game.stop();
    }
}
