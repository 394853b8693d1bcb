// Stand-in for Minecraft 1.21.1: /summon <entity> [x y z].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class SummonCommand {
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The coordinates here are plain absolute floats and there is no NBT argument; Minecraft's
        // /summon takes relative or local coordinates and optional NBT, and rejects positions
        // outside the world's spawnable bounds.
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .executes(ctx -> spawnEntity(ctx.getSource(), ResourceLocationArgument.getId(ctx, "entity"), ctx.getSource().getPosition()))
                        .then(Commands.argument("x", FloatArgumentType.floatArg())
                                .then(Commands.argument("y", FloatArgumentType.floatArg())
                                        .then(Commands.argument("z", FloatArgumentType.floatArg())
                                                .executes(ctx -> spawnEntity(ctx.getSource(), ResourceLocationArgument.getId(ctx, "entity"),
                                                        new Vec3(FloatArgumentType.getFloat(ctx, "x"), FloatArgumentType.getFloat(ctx, "y"), FloatArgumentType.getFloat(ctx, "z")))))))));
    }

    public static int spawnEntity(CommandSourceStack source, ResourceLocation id, Vec3 pos) throws CommandSyntaxException {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElseThrow(ERROR_FAILED::create);
        ServerLevel level = source.getLevel();
        Entity entity = type.create(level);
        if (entity == null)
            throw ERROR_FAILED.create();
        entity.moveTo(pos.x, pos.y, pos.z, level.random.nextFloat() * 360.0F, 0.0F);
        level.finalizeSpawnForCommand(entity);
        // A failed add throws the same generic error in this stub; Minecraft reports that case as
        // an entity with a duplicate UUID.
        if (!level.tryAddFreshEntityWithPassengers(entity))
            throw ERROR_FAILED.create();
        source.sendSuccess(() -> Component.literal("Summoned new ").append(entity.getDisplayName()), true);
        return 1;
    }
}
