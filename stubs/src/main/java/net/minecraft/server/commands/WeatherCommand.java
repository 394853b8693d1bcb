// Stand-in for Minecraft 1.21.1: /weather clear|rain|thunder, through ServerLevel.setWeatherParameters.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class WeatherCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // This stub always uses 6000 ticks and takes no duration; Minecraft's /weather accepts an
        // optional duration and otherwise picks a random one.
        dispatcher.register(Commands.literal("weather").requires(s -> s.hasPermission(2))
                .then(Commands.literal("clear").executes(ctx -> setClear(ctx.getSource(), 6000)))
                .then(Commands.literal("rain").executes(ctx -> setRain(ctx.getSource(), 6000)))
                .then(Commands.literal("thunder").executes(ctx -> setThunder(ctx.getSource(), 6000))));
    }

    private static int setClear(CommandSourceStack source, int time) {
        source.getServer().overworld().setWeatherParameters(time, 0, false, false);
        source.sendSuccess(() -> Component.literal("Set the weather to clear"), true);
        return time;
    }

    private static int setRain(CommandSourceStack source, int time) {
        source.getServer().overworld().setWeatherParameters(0, time, true, false);
        source.sendSuccess(() -> Component.literal("Set the weather to rain"), true);
        return time;
    }

    private static int setThunder(CommandSourceStack source, int time) {
        source.getServer().overworld().setWeatherParameters(0, time, true, true);
        source.sendSuccess(() -> Component.literal("Set the weather to rain & thunder"), true);
        return time;
    }
}
