// Stand-in for Minecraft 1.21.1: entity and player arguments: a player name, @p, @s, or @e[type=<entity>].
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static EntityArgument entities() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) {
        int start = reader.getCursor();
        int depth = 0;
        while (reader.canRead() && (depth > 0 || reader.peek() != ' ')) {
            if (reader.peek() == '[')
                depth++;
            else if (reader.peek() == ']')
                depth--;
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers())
            if (selector.equals("@p") || selector.equals("@s") && player == source.getEntity() || player.getScoreboardName().equals(selector))
                return player;
        throw NO_PLAYER.create();
    }

    public static List<Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        List<Entity> found = new ArrayList<>();
        if (selector.startsWith("@e")) {
            EntityType<?> type = null;
            int at = selector.indexOf("type=");
            if (at >= 0) {
                String id = selector.substring(at + 5).replaceAll("[],].*$", "");
                type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(id)).orElseThrow(NO_ENTITY::create);
            }
            // "@e" ignores every option but type here. The game applies all selector options, and
            // its entities() also accepts names and UUIDs.
            for (ServerLevel level : context.getSource().getServer().getAllLevels())
                for (Entity entity : level.getAllEntities())
                    if (type == null || entity.getType() == type)
                        found.add(entity);
        } else
            found.add(getPlayer(context, name));
        if (found.isEmpty())
            throw NO_ENTITY.create();
        return found;
    }
}
