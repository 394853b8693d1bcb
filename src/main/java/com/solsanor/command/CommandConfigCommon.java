/*
 * Registers the config commonData and config commonFloat commands, which need permission level 2.
 * Each takes a key, with suggestions drawn from the table's current keys. Without a value the
 * command reports the entry's current value and range. With a value it checks that the value is
 * within min..max, writes it into the entry and calls ConfigData.build().
 */
package com.solsanor.command;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.config.ConfigData;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/**
 * 通用配置指令：/solsanor config commonData|commonFloat <key> [value]
 * 不带数值时查询，带数值时在 min..max 内修改并立即保存。
 */
public class CommandConfigCommon {

    public static void addConfigCommon(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.literal("config").requires(s -> s.hasPermission(2))
                .then(table("commonData", () -> ConfigData.commonConfigData.commonData, IntegerArgumentType.integer()))
                .then(table("commonFloat", () -> ConfigData.commonConfigData.commonFloat, FloatArgumentType.floatArg())));
    }

    /**
     * The supplier is read when suggestions are made and when the command runs, not at
     * registration, so a replaced table in ConfigData.commonConfigData is still found. The type
     * argument decides whether the value is parsed as an int or a float.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> table(String name, Supplier<Map<String, ?>> map,
                                                                    ArgumentType<? extends Number> type) {
        return Commands.literal(name).then(Commands.argument("key", StringArgumentType.string())
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(map.get().keySet(), builder))
                .executes(ctx -> apply(ctx, map.get(), null))
                .then(Commands.argument("value", type)
                        .executes(ctx -> apply(ctx, map.get(), ctx.getArgument("value", Number.class)))));
    }

    private static int apply(CommandContext<CommandSourceStack> ctx, Map<String, ?> map, Number value) {
        String key = StringArgumentType.getString(ctx, "key");
        // A null map or an unknown key falls through to the failure branch and returns 0.
        Object entry = map == null ? null : map.get(key);
        Number current, min, max;
        // Both entry kinds are copied into Numbers so the query and range check below can be
        // shared.
        if (entry instanceof CommonBuild.CommonData_Int data) {
            current = data.value;
            min = data.min_value;
            max = data.max_value;
        } else if (entry instanceof CommonBuild.CommonData_Float data) {
            current = data.value;
            min = data.min_value;
            max = data.max_value;
        } else {
            ctx.getSource().sendFailure(Component.literal("§4[配置错误] 找不到对应的配置项: " + key));
            return 0;
        }
        // A null value means the command was run without a value, so it only reports.
        if (value == null) {
            ctx.getSource().sendSuccess(() -> Component.literal("§e[通用配置] §b" + key + " §e当前值: §6" + current + " §7(" + min + " ~ " + max + ")"), false);
            return 1;
        }
        // Both ends of the range are inclusive and compared as doubles. Example: shield_chance at
        // 1.5 fails against a max of 1.0.
        if (value.doubleValue() < min.doubleValue() || value.doubleValue() > max.doubleValue()) {
            ctx.getSource().sendFailure(Component.literal("§4[配置错误] " + key + " 的取值范围为: " + min + " ~ " + max));
            return 0;
        }
        // The entry type is checked again because the pattern variable from the earlier check is
        // out of scope here.
        if (entry instanceof CommonBuild.CommonData_Int data) {
            data.value = value.intValue();
        } else {
            ((CommonBuild.CommonData_Float) entry).value = value.floatValue();
        }
        // Runs only after a successful write; every failure path has already returned 0.
        ConfigData.build();
        // Passing true also sends the change to other operators, while the query reply passes
        // false.
        ctx.getSource().sendSuccess(() -> Component.literal("§e[通用配置] 已将 §b" + key + " §e设置为: §6" + value), true);
        return 1;
    }
}
