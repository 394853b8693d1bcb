/*
 * Builds a Brigadier command branch from a token path and attaches it to a parent builder, so that
 * only the full path runs the handler. addCommon turns each token into a node through node and
 * type, chaining them from the last token back to the first. At run time, parse walks the same
 * path again and gathers the argument values into Args under their names.
 */
package com.solsanor.command;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;

/**
 * 按路径快速挂载指令：每段是字面量，或 "<类型:名字>"（int、long、float、server_player）。
 * 执行时把解析出的参数按名字交给 handler。
 */
public class CommandHelper {

    /**
     * The returned int is what Brigadier's executes passes back as the command result.
     */
    @FunctionalInterface
    public interface Handler {
        int run(CommandContext<CommandSourceStack> ctx, Args args);
    }

    /** 解析后的参数；get 按调用处推断类型 */
    public static class Args {
        /**
         * Keyed by the name part of each argument token. parse puts values in path order, so a
         * repeated name keeps the later value.
         */
        private final Map<String, Object> values = new HashMap<>();

        @SuppressWarnings("unchecked")
        public <T> T get(String name) {
            // An unknown name returns null. If the value does not match the type inferred at the
            // call site, a ClassCastException is thrown where the value is used, not here.
            return (T) values.get(name);
        }
    }

    public static void addCommon(ArgumentBuilder<CommandSourceStack, ?> parent, String[] path, Handler handler) {
        // 子节点在 then 时即被构建，所以从末端向前拼接
        ArgumentBuilder<CommandSourceStack, ?> node = null;
        // Example: for {"tp", "<server_player:who>", "<int:n>"}, i=2 builds the int node with
        // executes, i=1 builds the player node with then(int), and i=0 builds literal "tp" with
        // then(player).
        for (int i = path.length - 1; i >= 0; i--) {
            ArgumentBuilder<CommandSourceStack, ?> current = node(path[i]);
            if (node == null) {
                // Only the last node executes, so a shorter prefix of the path is not a runnable
                // command.
                current.executes(ctx -> handler.run(ctx, parse(ctx, path)));
            } else {
                current.then(node);
            }
            node = current;
        }
        parent.then(node);
    }

    private static ArgumentBuilder<CommandSourceStack, ?> node(String token) {
        if (!token.startsWith("<")) {
            return Commands.literal(token);
        }
        // "<int:n>" loses its first and last characters to become "int:n", and the split limit of
        // 2 gives {"int", "n"}, so any later colon stays in the name.
        String[] spec = token.substring(1, token.length() - 1).split(":", 2);
        return Commands.argument(spec[1], type(spec[0]));
    }

    private static ArgumentType<?> type(String type) {
        return switch (type) {
            case "int" -> IntegerArgumentType.integer();
            case "long" -> LongArgumentType.longArg();
            case "float" -> FloatArgumentType.floatArg();
            case "server_player" -> EntityArgument.player();
            // An unknown type fails while addCommon builds the branch, not when a player runs the
            // command.
            default -> throw new IllegalArgumentException("未知的指令参数类型: " + type);
        };
    }

    private static Args parse(CommandContext<CommandSourceStack> ctx, String[] path) throws CommandSyntaxException {
        Args args = new Args();
        for (String token : path) {
            if (token.startsWith("<")) {
                String[] spec = token.substring(1, token.length() - 1).split(":", 2);
                // EntityArgument.getPlayer resolves the selector to a single ServerPlayer and may
                // throw CommandSyntaxException. Other types take the value Brigadier has already
                // parsed.
                args.values.put(spec[1], spec[0].equals("server_player")
                        ? EntityArgument.getPlayer(ctx, spec[1]) : ctx.getArgument(spec[1], Object.class));
            }
        }
        return args;
    }
}
