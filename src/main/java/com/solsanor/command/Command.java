/*
 * Builds the Brigadier command tree under the "solsanor" literal from eight subcommand branches
 * (meteor, spawner, invasion, daysystem, temp, moon, enable, day), and then passes the same root
 * to CommandConfigCommon. Every branch requires permission level 2. Each executor either hands its
 * arguments to a helper (meteor spawning, giant mobs, invasion tasks, rule tracking) or changes
 * shared static state: AllSyncValue.Instance, the ConfigData maps, or the debug flags on
 * MeteorSpawner and SpawnerHelper. The temp, enable and day executors then call
 * ConfigData.build(), while daysystem saves through LevelDataSava instead. The suggestion
 * providers read the same ConfigData maps that the executors look keys up in, so a suggested value
 * is always one the lookup can find. Executors return 1 when they act and 0 when they reject their
 * input.
 */
package com.solsanor.command;

import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.event.helper.MeteorSpawner;
import com.solsanor.event.helper.SimpleWeightListHelper;
import com.solsanor.event.helper.invasion.InvasionHelper;
import com.solsanor.event.helper.invasion.InvasionManager;
import com.solsanor.event.helper.spawer.GiantMobSpawnerHelper;
import com.solsanor.event.helper.spawer.RuleTracker;
import com.solsanor.event.helper.spawer.SpawnerHelper;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.ModeEventType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Holds the shared root builder and assembles the tree in a static initializer, so reading
 * Command.root forces class initialization and sees every branch already attached.
 */
public class Command {
    // 1. 根基 Root
    public static final LiteralArgumentBuilder<CommandSourceStack> root =
            Commands.literal("solsanor");

    // ================== 1. 补全逻辑封装 ==================

    // 月相动态补全
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_MOON_EVENTS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    Arrays.stream(ModeEventType.values()).map(type -> type.name().toLowerCase(Locale.ROOT)),
                    builder
            );

    // 动态读取 enableConfigData 中的所有 key 用于补全（命令按 key 查找；lang 是界面的翻译键）
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ENABLE_KEYS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    ConfigData.enableConfigData.Data.keySet().stream(),
                    builder
            );

    // 动态读取 dayConfigData 中的所有 key 用于补全
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_DAY_KEYS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(ConfigData.dayConfigData.data.keySet().stream(),
                    builder);

    static {
        // The branches are attached once, in this order, when the class initializes; a branch
        // added later would need its own then() call on root.
        root.then(createMeteorBranch())
                .then(createSpawnerBranch())
                .then(createInvasionBranch())
                .then(createDaySystemBranch())
                .then(createTempBranch())
                .then(createMoonBranch())
                .then(createEnableBranch())
                .then(createDayRangeBranch());
        // Runs after the eight branches, so it receives a root that already has them as children.
        CommandConfigCommon.addConfigCommon(root);
    }

    // ================== 2. 分支模块化处理 ==================

    /**
     * 流星与陨石相关指令
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createMeteorBranch() {
        // The permission check sits on the branch literal, so it also guards every child path
        // added below, including those added through CommandHelper.addCommon.
        var meteor = Commands.literal("meteor").requires(s -> s.hasPermission(2));

        // [精确打击] 顺着玩家准心降落
        CommandHelper.addCommon(meteor, new String[]{"spawn", "<int:radius>"}, (ctx, args) -> {
            // getPlayerOrException fails for a non-player source such as the console. The checked
            // exception is rethrown unchecked, so that source ends in an exception instead of a
            // sendFailure message.
            ServerPlayer player = null;
            try {
                player = ctx.getSource().getPlayerOrException();
            } catch (CommandSyntaxException e) {
                throw new RuntimeException(e);
            }
            int radius = (Integer) args.get("radius");

            // 这里使用 ClipContext 进行方块碰撞检测（不检测实体）
            HitResult hitResult = player.level().clip(new ClipContext(
                    player.getEyePosition(1.0F),
                    player.getEyePosition(1.0F).add(player.getLookAngle().scale(128.0D)), // 128格射程
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player));
            // Any other result type, such as a miss when no block lies within 128 blocks, goes to
            // the failure branch and returns 0.
            if (hitResult.getType() == HitResult.Type.BLOCK) {
                BlockPos targetPos = ((BlockHitResult) hitResult).getBlockPos();

                // 调用战术落点，俯角在 -35 到 -60 之间，方向随机
                RandomSource rand = ctx.getSource().getLevel().getRandom(); // 获取随机源
                // Pitch is -35 minus up to 25, so it falls in (-60, -35]; a nextFloat of 0.4 gives
                // -45. Yaw is spread over 0 to 360 degrees.
                MeteorSpawner.spawnMeteorTowardsTarget(ctx.getSource().getLevel(), targetPos, radius,
                        -35.0f - rand.nextFloat() * 25.0f,
                        rand.nextFloat() * 360.0f, 1.3);

                ctx.getSource().sendSuccess(() -> Component.literal("§e[陨石系统] 成功锁定准星！流星已从天际切入。"), true);
                return 1;
            } else {
                ctx.getSource().sendFailure(Component.literal("§4[陨石系统] 未能捕捉到有效的地面目标。"));
                return 0;
            }
        });

        // [定点召唤] 直接在指定坐标砸落陨石
        CommandHelper.addCommon(meteor, new String[]{"summon_at", "<int:x>", "<int:y>", "<int:z>", "<int:radius>"}, (ctx,args)->{
            // The coordinates are used exactly as typed, with no ray cast, so this path also works
            // from a non-player source that has a level.
            BlockPos pos = new BlockPos((Integer) args.get("x"), (Integer) args.get("y"), (Integer) args.get("z"));
            int radius = (Integer) args.get("radius");
            // Unlike spawn, the pitch and yaw here are fixed values instead of random ones.
            MeteorSpawner.spawnMeteorTowardsTarget(ctx.getSource().getLevel(), pos, radius, -45.0F, 45.0F, 1.3);
            ctx.getSource().sendSuccess(() -> Component.literal("§e[陨石系统] 已对特定坐标发放精准打击。"), true);
            return 1;
        });

        // [流星雨] 触发当前区块的流星暴雨
        CommandHelper.addCommon(meteor, new String[]{"shower", "<int:count>", "<int:maxRadius>"}, (ctx, args) -> {
            // 获取玩家当前的区块坐标
            try {
                // The shower is centred on the chunk that holds the player's block position; block
                // x 37 gives chunk x 2 (37 >> 4), and block x -1 gives chunk x -1.
                MeteorSpawner.triggerImmediateMeteorShower(
                        ctx.getSource().getLevel(),
                        new ChunkPos(ctx.getSource().getPlayerOrException().blockPosition()),
                        (Integer) args.get("count"),
                        (Integer) args.get("maxRadius")
                );
            } catch (CommandSyntaxException e) {
                throw new RuntimeException(e);
            }
            ctx.getSource().sendSuccess(() -> Component.literal("§c§l[末日天灾] 密集的流星雨正在全速袭来！"), true);
            return 1;
        });

        // [大彗星] 在玩家所在区块触发彗星撞击
        CommandHelper.addCommon(meteor, new String[]{"comet", "<int:cometRadius>"}, (ctx, args) -> {
            try {
                MeteorSpawner.triggerImmediateCometStrike(
                ctx.getSource().getLevel(),
                new ChunkPos(ctx.getSource().getPlayerOrException().blockPosition()),
                (Integer) args.get("cometRadius")
                );
            } catch (CommandSyntaxException e) {
                throw new RuntimeException(e);
            }
            ctx.getSource().sendSuccess(() -> Component.literal("§4§l[深空异变] 毁灭级大彗星已被引力捕获！"), true);
            return 1;
        });
        // Shares the "spawn" literal with the radius path; the literal "info" is matched here,
        // while an integer takes the other path.
        CommandHelper.addCommon(meteor, new String[]{"spawn", "info"}, (ctx, args) -> {
            // Flips a static flag that all callers share, and the reply is sent only to the caller
            // (broadcast false).
            MeteorSpawner.DEBUG_MODE = !MeteorSpawner.DEBUG_MODE;
            if(MeteorSpawner.DEBUG_MODE){
                ctx.getSource().sendSuccess(() -> Component.literal("监控开启成功").withStyle(Style.EMPTY.withColor(ChatFormatting.GREEN)), false);
            }else{
                ctx.getSource().sendSuccess(() -> Component.literal("监控关闭成功").withStyle(Style.EMPTY.withColor(ChatFormatting.RED)), false);
            }
            return 1;
        });

        return meteor;
    }

    /**
     * 生物与刷怪监控相关指令
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createSpawnerBranch() {
        var spawner = Commands.literal("spawner").requires(s -> s.hasPermission(2));

        // 1. 巨像召唤：/solsanor spawner giant <id> <scale>
        spawner.then(Commands.literal("giant")
                .then(Commands.argument("id", ResourceLocationArgument.id())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggestResource(
                                ctx.getSource().registryAccess().registryOrThrow(Registries.ENTITY_TYPE).keySet(), builder))
                        .then(Commands.argument("scale", FloatArgumentType.floatArg(0.1f, 20f))
                                .executes(ctx -> {
                                    // This executor can throw CommandSyntaxException directly, so
                                    // a non-player source gets Brigadier's error instead of an
                                    // unchecked exception.
                                    ServerPlayer source = ctx.getSource().getPlayerOrException();
                                    ResourceLocation id = ResourceLocationArgument.getId(ctx, "id");
                                    // FloatArgumentType already limits scale to 0.1 through 20, so
                                    // values outside that range are rejected while parsing, before
                                    // this code runs.
                                    float scale = FloatArgumentType.getFloat(ctx, "scale");
                                    EntityType<?> type = ctx.getSource().registryAccess()
                                            .registryOrThrow(Registries.ENTITY_TYPE).get(id);

                                    if (type == null) {
                                        ctx.getSource().sendFailure(Component.literal("§4[生成失败] 找不到指定的实体ID: " + id));
                                        return 0;
                                    }

                                    // 以 MobSpawnType.COMMAND 生成
                                    Mob giant = GiantMobSpawnerHelper.spawnGiantMob(ctx.getSource().getLevel(), type, source.blockPosition(), scale, MobSpawnType.COMMAND);
                                    // A null result from the helper is reported as a failure with
                                    // return 0, and no persistent tag is written.
                                    if (giant != null) {
                                        // 标记为巨像
                                        giant.getPersistentData().putBoolean(ModUtils.KeyWraps("gigantic"), true);
                                        ctx.getSource().sendSuccess(() -> Component.literal("§a[生成成功] 成功召唤一只 " + scale + " 倍大小的 " + type.getDescription().getString() + "！"), true);
                                        return 1;
                                    } else {
                                        ctx.getSource().sendFailure(Component.literal("§4[生成失败] 该实体无法被转换为 Mob (可能不是生物)。"));
                                        return 0;
                                    }
                                })
                        )
                )
        );

        // 2. 监控开关：/solsanor spawner status info
        CommandHelper.addCommon(spawner, new String[]{"status", "info"}, (ctx, args) -> {
            // Same guard as the status panel below: with no tracked states or no rules loaded, the
            // command replies and returns before toggling anything.
            var states = RuleTracker.getAllStates();
            var config = ConfigData.SpawnerData;

            if (states.isEmpty() || config == null || config.rules == null) {
                ctx.getSource().sendSuccess(() -> Component.literal("§7[刷怪系统] 当前没有运行状态。"), false);
                return 1;
            }
            // Both flags are flipped together, so they keep whatever relation they already had;
            // only DEBUG_MODE decides which reply is sent.
            SpawnerHelper.DEBUG_MODE = !SpawnerHelper.DEBUG_MODE;
            SpawnerHelper.SHOW_FAIL_DETAILS = !SpawnerHelper.SHOW_FAIL_DETAILS;
            if(SpawnerHelper.DEBUG_MODE){
                ctx.getSource().sendSuccess(() -> Component.literal("监控开启成功").withStyle(Style.EMPTY.withColor(ChatFormatting.GREEN)), false);
            }else{
                ctx.getSource().sendSuccess(() -> Component.literal("监控关闭成功").withStyle(Style.EMPTY.withColor(ChatFormatting.RED)), false);
            }
            return 1;
        });

        // 3. 详细监控面板：/solsanor spawner status
        CommandHelper.addCommon(spawner, new String[]{"status"}, (ctx, args) -> {
            var states = RuleTracker.getAllStates();
            var config = ConfigData.SpawnerData;

            if (states.isEmpty() || config == null || config.rules == null) {
                ctx.getSource().sendSuccess(() -> Component.literal("§7[刷怪系统] 当前没有运行状态。"), false);
                return 1;
            }

            // 标题
            ctx.getSource().sendSuccess(() -> Component.literal("§d§l==== 刷怪系统运行时监控 ===="), false);

            // 遍历状态表显示
            states.forEach((name, state) -> {
                // The tracker can hold a name that has no matching rule in config; rule is then
                // null and the limit shows as ∞.
                var rule = config.rules.get(name);
                String statusColor = state.isActive() ? "§a" : "§c";
                String statusText = state.isActive() ? "§2[运行中]" : "§4[停用]";
                // A max_this of -1 is shown as ∞, and any other value is printed as-is.
                String maxLimit = (rule != null && rule.conditions.max_this != -1)
                        ? String.valueOf(rule.conditions.max_this) : "∞";

                // 第一行：规则名称与开关
                MutableComponent line = Component.literal(statusColor + "▶ §l" + name + " " + statusText + "\n");

                // 第二行：存活配额与累计生成数
                line.append("  §f- 存活配额: §e" + state.getCount() + " §7/ §6" + maxLimit);
                line.append(" §8| §f累计: §b" + state.getTotalSpawnedEver() + "\n");

                // 第三行：时间与诊断
                String timeAgo = state.getLastSpawnTime() == 0 ? "从未" : ((System.currentTimeMillis() - state.getLastSpawnTime()) / 1000) + "s前";
                line.append("  §f- 最近生成: §b" + timeAgo);
                String reason = state.getLastBlockReason();
                // Only the exact reason "Success" is shown green, and every other reason is gold.
                line.append(" §8| §f状态反馈: " + (reason.equals("Success") ? "§a" : "§6") + reason);

                // line is effectively final within this iteration, so the supplier sends that
                // rule's finished component.
                ctx.getSource().sendSuccess(() -> line, false);
            });

            return 1;
        });

        // 4. 强制校准：/solsanor spawner refresh
        CommandHelper.addCommon(spawner, new String[]{"refresh"}, (ctx, args) -> {
            // The recount covers every level of the server.
            RuleTracker.refreshCounts(ctx.getSource().getLevel());
            // Broadcast is true, so other operators also see the recalibration notice.
            ctx.getSource().sendSuccess(() -> Component.literal("§a[刷怪系统] 已重新校准全服实体计数。"), true);
            return 1;
        });

        return spawner;
    }

    /**
     * 入侵事件（Invasion）相关指令
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createInvasionBranch() {
        var invasion = Commands.literal("invasion").requires(s -> s.hasPermission(2));

        // 尝试触发：/solsanor invasion try <target>
        // 走 tryExecuteInvasion 的常规流程
        CommandHelper.addCommon(invasion, new String[]{"try", "<server_player:target>"}, (ctx, args) -> {
            // The target value goes straight to tryExecuteInvasion, and the command returns 1
            // whatever that call does.
            InvasionHelper.tryExecuteInvasion(args.get("target"));
            return 1;
        });

        // 强制直接触发：/solsanor invasion force <target> <id>
        // 直接根据 ID 启动入侵任务
        invasion.then(Commands.literal("force")
                .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("id", StringArgumentType.string())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        SimpleWeightListHelper.getInvasionSettings().unwrap().stream()
                                                .map(entry -> entry.data().key),
                                        builder
                                ))
                                .executes(ctx -> {
                                    var target = EntityArgument.getPlayer(ctx, "target");
                                    String id = StringArgumentType.getString(ctx, "id");

                                    // 从列表中找到对应的配置
                                    Optional<WeightedEntry.Wrapper<InvasionBuild.InvasionSettings>> settingsOpt =
                                            SimpleWeightListHelper.getInvasionSettings().unwrap().stream()
                                                    .filter(entry -> entry.data().key.equals(id))
                                                    .findFirst();

                                    if (settingsOpt.isPresent()) {
                                        // 调用底层的 startInvasionTask，随机 1-3
                                        InvasionManager.startInvasionTask(
                                                target,
                                                settingsOpt.get().data(),
                                                1 + target.level().random.nextInt(3)
                                        );
                                        return 1;
                                    }
                                    // An unknown id returns 0 without sending any message to the
                                    // caller.
                                    return 0;
                                })
                        )
                )
        );

        return invasion;
    }

    /**
     * 日系统相关指令
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createDaySystemBranch() {
        var days = Commands.literal("daysystem").requires(s -> s.hasPermission(2));

        CommandHelper.addCommon(days, new String[]{"set", "<long:value>"},(ctx, args) -> {
            // The value is read from args under the name "value", as a long.
            long targetDay = (Long) args.get("value");

            // 1. 更新内存同步变量（即时生效）
            AllSyncValue.Instance.day = targetDay;
            // The in-memory time is reset to 0 together with the day, so the new day counts from
            // its start.
            AllSyncValue.Instance.time = 0;

            // 2. 修改游戏内的真实时间
            // 1 天 = 24000 游戏刻
            ServerLevel overworld = ctx.getSource().getServer().overworld();
            // A day of 5 becomes 120000 ticks, which is time-of-day 0 of that day. Only the
            // overworld clock is set, whatever level the caller is in.
            overworld.setDayTime(targetDay * 24000L);

            // 3. 立即同步到存档
            LevelDataSava.get(ctx.getSource().getLevel()).sava();
            return 1;
        });

        // Reports the in-memory day from AllSyncValue, not a value worked out from the world
        // clock.
        CommandHelper.addCommon(days, new String[]{"query"},  (ctx, args) -> {
            ctx.getSource().sendSuccess(() -> Component.literal("§e当前天数: §f" + AllSyncValue.Instance.day), false);
            return 1;
        });

        return days;
    }

    /**
     * 温度系统相关指令
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createTempBranch() {
        var temp = Commands.literal("temp").requires(s -> s.hasPermission(2));

        // /solsanor temp set <temperature>
        CommandHelper.addCommon(temp, new String[]{"set", "<float:temp>"}, (ctx, args) -> {
            // The temperature is set both in the sync object and in the common config before the
            // rebuild, so the two agree afterwards.
            float t = (Float) args.get("temp");

            // 同步内存对象
            AllSyncValue.Instance.temperature = t;

            // 更新 MOD 自定义的配置类数据
            ConfigData.commonConfigData.temperature = t;

            // 重新构建配置
            ConfigData.build();
            return 1;
        });

        return temp;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> createMoonBranch() {
        var moon = Commands.literal("moon").requires(s -> s.hasPermission(2));

        // /solsanor moon event <type>
        moon.then(Commands.literal("event")
                .then(Commands.argument("type", StringArgumentType.string())
                        .suggests(SUGGEST_MOON_EVENTS)
                        .executes(ctx -> {
                            // Suggestions are lower-case enum names, so upper-casing with the ROOT
                            // locale turns a suggested name back into the constant name valueOf
                            // expects, whatever the server locale.
                            String typeStr = StringArgumentType.getString(ctx, "type").toUpperCase(Locale.ROOT);
                            try {
                                // 尝试将字符串转换为枚举
                                var type = ModeEventType.valueOf(typeStr);

                                // 更新同步变量
                                AllSyncValue.Instance.mode = type;

                                ctx.getSource().sendSuccess(() -> Component.literal("§e[月相天灾] 成功将当前月相切换为: " + type.name()), true);
                                return 1;
                            } catch (IllegalArgumentException e) {
                                ctx.getSource().sendFailure(Component.literal("§4[切换失败] 未知的天灾月相类型: " + typeStr));
                                return 0;
                            }
                        })
                )
        );
        return moon;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> createEnableBranch() {
        var enable = Commands.literal("enable").requires(s -> s.hasPermission(2));

        // /solsanor enable <phase>
        enable.then(Commands.argument("phase", StringArgumentType.string())
                .suggests(SUGGEST_ENABLE_KEYS)
                .executes(ctx -> {
                    // StringArgumentType.string() accepts a quoted string, so a key containing
                    // spaces can still be typed.
                    String phase = StringArgumentType.getString(ctx, "phase");

                    // The lookup uses the map key, which is what the suggestions offer.
                    var data = ConfigData.enableConfigData.Data.get(phase);
                    // A phase that is not a map key goes to the failure branch, and nothing is
                    // changed or rebuilt.
                    if (data != null) {
                        // 执行反转状态
                        data.enable = !data.enable;

                        // 触发立即构建
                        ConfigData.build();

                        // The message reads data.enable after the flip, so it reports the new
                        // state.
                        ctx.getSource().sendSuccess(() -> Component.literal(
                                "§e[阶段管理] 已将 §a" + phase + " §e的状态切换为: "
                                        + (data.enable ? "§2开启" : "§4关闭")
                        ), true);
                        return 1;
                    }else{
                        ctx.getSource().sendFailure(Component.literal("§4[配置错误] 找不到对应的开关阶段: " + phase));
                        return 0;
                    }
                })
        );
        return enable;
    }

    /** 修改日期区间指令 */
    private static LiteralArgumentBuilder<CommandSourceStack> createDayRangeBranch() {
        var dayRange = Commands.literal("day").requires(s -> s.hasPermission(2));

        // /solsanor day <phase> <start> <end>
        dayRange.then(Commands.argument("phase", StringArgumentType.string())
                .suggests(SUGGEST_DAY_KEYS)
                .then(Commands.argument("start", IntegerArgumentType.integer(0))
                        .then(Commands.argument("end", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    String phase = StringArgumentType.getString(ctx, "phase");
                                    int start = IntegerArgumentType.getInteger(ctx, "start");
                                    int end = IntegerArgumentType.getInteger(ctx, "end");

                                    // As with enable, this looks up the map key that the
                                    // suggestions list.
                                    var data = ConfigData.dayConfigData.data.get(phase);
                                    // An unknown phase changes nothing and skips the rebuild,
                                    // returning 0 after the failure message.
                                    if (data != null) {
                                        // 修改内存中的属性
                                        data.day = start;
                                        data.endDay = end;

                                        // 触发构建
                                        ConfigData.build();

                                        // Broadcast is true, so other operators see the new range,
                                        // for example "5 ~ 12".
                                        ctx.getSource().sendSuccess(() -> Component.literal(
                                                "§e[区间管理] 成功将 §b" + phase + " §e的区间调整为: §6" + start + " ~ " + end + " 天"
                                        ), true);
                                        return 1;
                                    } else {
                                        ctx.getSource().sendFailure(Component.literal("§4[配置错误] 找不到对应的数据区间: " + phase));
                                        return 0;
                                    }
                                })
                        )
                )
        );
        return dayRange;
    }
}
