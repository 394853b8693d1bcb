// Stand-in for Minecraft 1.21.1: /tick step <n> runs the frozen game n ticks.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class TickCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only step is registered in this stub; Minecraft's /tick also has query, rate, freeze,
        // unfreeze and sprint.
        dispatcher.register(Commands.literal("tick").requires(s -> s.hasPermission(3))
                .then(Commands.literal("step").executes(ctx -> step(ctx.getSource(), 1))
                        .then(Commands.argument("time", IntegerArgumentType.integer(1)).executes(ctx -> step(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "time"))))));
    }

    private static int step(CommandSourceStack source, int ticks) {
        source.getServer().stepGame(ticks);
        source.sendSuccess(() -> Component.literal("Stepping " + ticks + " tick(s)"), false);
        return ticks;
    }
}
