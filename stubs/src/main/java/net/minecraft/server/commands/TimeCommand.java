// Stand-in for Minecraft 1.21.1: /time set|add <ticks> (set also takes day, noon, night, midnight).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class TimeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var set = Commands.literal("set")
                .then(Commands.literal("day").executes(ctx -> setTime(ctx.getSource(), 1000)))
                .then(Commands.literal("noon").executes(ctx -> setTime(ctx.getSource(), 6000)))
                .then(Commands.literal("night").executes(ctx -> setTime(ctx.getSource(), 13000)))
                .then(Commands.literal("midnight").executes(ctx -> setTime(ctx.getSource(), 18000)))
                .then(Commands.argument("time", IntegerArgumentType.integer(0)).executes(ctx -> setTime(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "time"))));
        var add = Commands.literal("add")
                .then(Commands.argument("time", IntegerArgumentType.integer(0)).executes(ctx -> addTime(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "time"))));
        dispatcher.register(Commands.literal("time").requires(s -> s.hasPermission(2)).then(set).then(add));
    }

    public static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels())
            level.setDayTime(time);
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }

    public static int addTime(CommandSourceStack source, int amount) {
        for (ServerLevel level : source.getServer().getAllLevels())
            level.setDayTime(level.getDayTime() + amount);
        // Minecraft reports and returns the day time modulo 24000 here and in setTime; this stub
        // uses modulo 2147483647 here and returns the raw value from setTime.
        int time = (int) (source.getLevel().getDayTime() % 2147483647L);
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }
}
