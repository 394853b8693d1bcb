// Stand-in for Minecraft 1.21.1: /data get entity <targets>: position, health, held items, armour, effects, tags,
// vehicle.
package net.minecraft.server.commands;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class DataCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("data").requires(s -> s.hasPermission(2))
                .then(Commands.literal("get").then(Commands.literal("entity")
                        .then(Commands.argument("target", EntityArgument.entities()).executes(ctx -> get(ctx.getSource(), EntityArgument.getEntities(ctx, "target")))))));
    }

    /**
     * Prints one summary line per entity and returns the count; the game's command takes one
     * entity, prints its full NBT and returns 1.
     */
    private static int get(CommandSourceStack source, List<Entity> targets) {
        for (Entity entity : targets) {
            StringBuilder text = new StringBuilder(entity.toString());
            if (entity instanceof LivingEntity living) {
                text.append(" health=").append(living.getHealth()).append('/').append(living.getMaxHealth());
                for (EquipmentSlot slot : EquipmentSlot.values())
                    if (!living.getItemBySlot(slot).isEmpty())
                        text.append(' ').append(slot.getName()).append('=').append(living.getItemBySlot(slot));
                if (!living.getActiveEffects().isEmpty())
                    text.append(" effects=").append(living.getActiveEffects());
            }
            if (!entity.getTags().isEmpty())
                text.append(" tags=").append(entity.getTags());
            if (entity.getVehicle() != null)
                text.append(" vehicle=").append(entity.getVehicle());
            source.sendSuccess(() -> Component.literal(text.toString()), false);
        }
        return targets.size();
    }
}
