// Stand-in for Minecraft 1.21.1: a namespaced id argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    public static ResourceLocationArgument id() {
        return new ResourceLocationArgument();
    }

    @Override
    public ResourceLocation parse(StringReader reader) {
        int start = reader.getCursor();
        // This reads up to a space. The game stops at the first character an id cannot hold and
        // reports a syntax error.
        while (reader.canRead() && reader.peek() != ' ')
            reader.skip();
        return ResourceLocation.parse(reader.getString().substring(start, reader.getCursor()));
    }

    public static ResourceLocation getId(CommandContext<?> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }
}
