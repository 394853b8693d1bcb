// Stand-in for Minecraft 1.21.1: /kill <targets>.
package net.minecraft.server.commands;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class KillCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the form with targets is registered in this stub; Minecraft's /kill with no
        // argument kills the entity that runs the command.
        dispatcher.register(Commands.literal("kill").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.entities()).executes(ctx -> kill(ctx.getSource(), EntityArgument.getEntities(ctx, "targets")))));
    }

    private static int kill(CommandSourceStack source, List<Entity> targets) {
        for (Entity entity : targets)
            entity.kill();
        source.sendSuccess(() -> Component.literal("Killed " + targets.size() + " entities"), true);
        return targets.size();
    }
}
