/*
 * Drives the /solsanor command tree through one game that starts before all tests and stops after
 * them, so each test sees the world, config and synced values the earlier ones left. run sends a
 * line as the player and returns only the chat lines it produced. file reads a saved config file
 * from the run directory, and entities scans the overworld by class. Each test checks the reply
 * lines and the changed in-memory state. Where a command persists settings, it also checks the
 * JSON written to disk.
 */
package com.solsanor.command;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.event.helper.MeteorSpawner;
import com.solsanor.event.helper.invasion.InvasionManager;
import com.solsanor.event.helper.spawer.RuleTracker;
import com.solsanor.event.helper.spawer.SpawnerHelper;
import com.solsanor.level.register.entity.MultiBlockMeteorEntity;
import com.solsanor.utils.IMobSizeMutable;
import com.solsanor.utils.type.ModeEventType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.client.main.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 3-10: the /solsanor commands typed as the player (ServerForgeEvent registers them). */
class CommandTest {
    static Game game;
    static Path run;

    @BeforeAll
    static void start() throws Exception {
        run = Files.createTempDirectory("solsanor-cmd");
        game = Game.start(run, false);
        // Drains the start-up lines so the first run call sees only its own output.
        game.newChatLines();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Relies on newChatLines handing back only the lines added since its last call, as the
     * draining in start shows.
     */
    static List<String> run(String line) {
        game.command(line);
        return game.newChatLines();
    }

    static String file(String name) throws Exception {
        // The path is relative to the game's run directory, for example
        // config/solsanor/common.json.
        return Files.readString(run.resolve("config/solsanor").resolve(name));
    }

    static List<Entity> entities(Class<?> type) {
        List<Entity> found = new java.util.ArrayList<>();
        // Only the overworld is scanned, and isInstance also matches subclasses, so Mob.class
        // finds every kind of mob.
        game.server.overworld().getAllEntities().forEach(e -> { if (type.isInstance(e)) found.add(e); });
        return found;
    }

    @Test
    void daySystem() {
        ServerLevel overworld = game.server.overworld();
        assertEquals(List.of(), run("/solsanor daysystem set 5"));
        assertEquals(5, AllSyncValue.Instance.day);
        // Day 5 puts the world clock at 5 × 24000 = 120000 ticks, and the level data is marked
        // dirty so it gets saved.
        assertEquals(120000, overworld.getDayTime());
        assertTrue(LevelDataSava.get(overworld).isDirty());
        assertEquals(List.of("当前天数: 5"), run("/solsanor daysystem query"));
    }

    @Test
    void moonEvent() {
        assertEquals(List.of("[月相天灾] 成功将当前月相切换为: BLOOD"), run("/solsanor moon event blood"));
        assertEquals(ModeEventType.BLOOD, AllSyncValue.Instance.mode);
        // An unknown moon name is rejected and leaves the blood mode set a line earlier in place.
        assertEquals(List.of("[切换失败] 未知的天灾月相类型: FULL_MOON"), run("/solsanor moon event full_moon"));
        assertEquals(ModeEventType.BLOOD, AllSyncValue.Instance.mode);
    }

    @Test
    void temperature() throws Exception {
        // The value goes to the synced state, the common config in memory and common.json on disk,
        // and a successful set sends no chat line.
        assertEquals(List.of(), run("/solsanor temp set -12.5"));
        assertEquals(-12.5f, AllSyncValue.Instance.temperature);
        assertEquals(-12.5f, ConfigData.commonConfigData.temperature);
        assertTrue(file("common.json").contains("\"temperature\": -12.5"));
    }

    @Test
    void enableAndDayRange() throws Exception {
        // The expected reply depends on the current state, because enable toggles rather than
        // sets.
        boolean was = ConfigData.enableConfigData.Data.get("jump_enable").enable;
        assertEquals(List.of("[阶段管理] 已将 jump_enable 的状态切换为: " + (was ? "关闭" : "开启")), run("/solsanor enable jump_enable"));
        assertEquals(!was, ConfigData.isModeEnable("jump_enable"));
        assertTrue(file("enable.json").contains("\"enable\": " + !was));
        assertEquals(List.of("[配置错误] 找不到对应的开关阶段: nope"), run("/solsanor enable nope"));

        // day takes a name plus a start and an end day, stored as day and endDay.
        assertEquals(List.of("[区间管理] 成功将 bow 的区间调整为: 3 ~ 9 天"), run("/solsanor day bow 3 9"));
        assertEquals(3, ConfigData.dayConfigData.data.get("bow").day);
        assertEquals(9, ConfigData.dayConfigData.data.get("bow").endDay);
        assertTrue(file("day.json").contains("\"endDay\": 9"));
        assertEquals(List.of("[配置错误] 找不到对应的数据区间: nope"), run("/solsanor day nope 1 2"));
    }

    /** The names the command offers for its first argument, as a player's tab completion lists them. */
    static List<String> suggested(String branch) throws Exception {
        // Takes the first child under the branch literal, which must be the argument node, and
        // asks it for suggestions with an empty argument map.
        var node = (ArgumentCommandNode<CommandSourceStack, ?>) game.server.getCommands().getDispatcher().getRoot()
                .getChild("solsanor").getChild(branch).getChildren().iterator().next();
        // The builder starts at the end of the input, so every suggestion for an empty first
        // argument is listed.
        String input = "solsanor " + branch + " ";
        return node.listSuggestions(new CommandContext<>(game.server.createCommandSourceStack(), input, Map.of(), null),
                new SuggestionsBuilder(input, input.length())).get().getList().stream().map(Suggestion::getText).toList();
    }

    @Test
    void suggestedPhasesAreFound() throws Exception {
        // an entry's lang is its display name (a translation key), not the key the commands look up
        ConfigData.enableConfigData.Data.get("bow_enable").lang = "solsanor.config.bow_enable";
        ConfigData.dayConfigData.data.get("bow").lang = "solsanor.config.bow";
        // Picks whichever suggested name contains bow, then checks that toggling by that name
        // reaches the bow_enable entry rather than its lang text.
        String enable = suggested("enable").stream().filter(name -> name.contains("bow")).findFirst().orElseThrow();
        boolean was = ConfigData.isModeEnable("bow_enable");
        assertEquals(List.of("[阶段管理] 已将 bow_enable 的状态切换为: " + (was ? "关闭" : "开启")), run("/solsanor enable " + enable));
        // Toggles it again so bow_enable ends as it began.
        run("/solsanor enable " + enable);
        String day = suggested("day").stream().filter(name -> name.contains("bow")).findFirst().orElseThrow();
        assertEquals(List.of("[区间管理] 成功将 bow 的区间调整为: 3 ~ 9 天"), run("/solsanor day " + day + " 3 9"));
    }

    /** Ticks until a meteor appears and returns its radius (removing it before it lands); 0 if none. */
    static int nextMeteorRadius(int maxTicks) {
        int radius = 0;
        // Stops at the first tick that has a meteor, or after maxTicks. If several meteors appear
        // on that tick, all are discarded and the last one's radius is kept.
        for (int i = 0; i < maxTicks && radius == 0; i++) {
            game.tick(1);
            for (Entity meteor : entities(MultiBlockMeteorEntity.class)) {
                radius = ((MultiBlockMeteorEntity) meteor).getMeteorRadius();
                meteor.discard();
            }
        }
        game.newChatLines(); // what the world said meanwhile
        return radius;
    }

    @Test
    void meteor() {
        int before = entities(MultiBlockMeteorEntity.class).size();
        // With pitch 0 the player looks level and finds no ground, so spawn fails. Pitch 90 looks
        // straight down and finds a target.
        game.player.setXRot(0);
        assertEquals(List.of("[陨石系统] 未能捕捉到有效的地面目标。"), run("/solsanor meteor spawn 2"));
        game.player.setXRot(90);
        assertEquals(List.of("[陨石系统] 成功锁定准星！流星已从天际切入。"), run("/solsanor meteor spawn 2"));
        assertEquals(List.of("[陨石系统] 已对特定坐标发放精准打击。"), run("/solsanor meteor summon_at 40 64 40 3"));
        // The aimed spawn and summon_at each add one meteor.
        assertEquals(before + 2, entities(MultiBlockMeteorEntity.class).size());
        entities(MultiBlockMeteorEntity.class).forEach(Entity::discard);

        // The first info call turns the spawner's debug mode on, and the second turns it off.
        assertEquals(List.of("监控开启成功"), run("/solsanor meteor spawn info"));
        assertTrue(MeteorSpawner.DEBUG_MODE);
        assertEquals(List.of("[末日天灾] 密集的流星雨正在全速袭来！"), run("/solsanor meteor shower 20 2"));
        int radius = nextMeteorRadius(10); // 20 * 2.5 = 50 meteors over 400 ticks, one every 8, radius 1..2
        assertTrue(radius >= 1 && radius <= 2, "shower radius " + radius);
        assertEquals(List.of("[深空异变] 毁灭级大彗星已被引力捕获！"), run("/solsanor meteor comet 2"));
        assertEquals(6, nextMeteorRadius(600)); // the comet replaces the shower; comets are at least radius 6
        assertEquals(List.of("监控关闭成功"), run("/solsanor meteor spawn info"));
        assertFalse(MeteorSpawner.DEBUG_MODE);
    }

    @Test
    void spawner() {
        // The gigantic mob is found below by its solsanor_gigantic flag, and its custom scale must
        // equal the 2.5 given.
        List<String> giant = run("/solsanor spawner giant minecraft:zombie 2.5");
        assertEquals(List.of("[生成成功] 成功召唤一只 2.5 倍大小的 Zombie！"), giant);
        Mob mob = (Mob) entities(Mob.class).stream().filter(e -> e.getPersistentData().getBoolean("solsanor_gigantic")).findFirst().orElseThrow();
        assertEquals(2.5f, ((IMobSizeMutable) mob).solsanor$getCustomScale());
        mob.discard();
        // A snowball is not a mob, so the conversion fails and a failure line is sent.
        assertEquals(List.of("[生成失败] 该实体无法被转换为 Mob (可能不是生物)。"), run("/solsanor spawner giant minecraft:snowball 2"));

        // Clearing the tracked states gives the empty status reply, both with and without info.
        RuleTracker.getAllStates().clear();
        assertEquals(List.of("[刷怪系统] 当前没有运行状态。"), run("/solsanor spawner status"));
        assertEquals(List.of("[刷怪系统] 当前没有运行状态。"), run("/solsanor spawner status info"));
        String rule = ConfigData.SpawnerData.rules.keySet().iterator().next();
        // Creating a state for the first configured rule makes status print a header line, then a
        // line starting with that rule's name.
        RuleTracker.getOrCreate(rule);
        List<String> status = run("/solsanor spawner status");
        assertEquals("==== 刷怪系统运行时监控 ====", status.get(0));
        assertTrue(status.get(1).startsWith("▶ " + rule), status.get(1));
        boolean debug = SpawnerHelper.DEBUG_MODE;
        // info toggles the debug flag, so the reply depends on its value beforehand.
        assertEquals(List.of(debug ? "监控关闭成功" : "监控开启成功"), run("/solsanor spawner status info"));
        assertEquals(!debug, SpawnerHelper.DEBUG_MODE);
        assertEquals(List.of("[刷怪系统] 已重新校准全服实体计数。"), run("/solsanor spawner refresh"));
    }

    @Test
    void invasion() {
        // Counts mobs carrying the invasion tag before and after each command, because try sends
        // no chat.
        long before = entities(Mob.class).stream().filter(e -> e.getTags().contains(InvasionManager.INVASION_TAG)).count();
        assertEquals(List.of(), run("/solsanor invasion try Dev"));
        long afterTry = entities(Mob.class).stream().filter(e -> e.getTags().contains(InvasionManager.INVASION_TAG)).count();
        assertTrue(afterTry > before, "try spawned nothing");
        run("/solsanor invasion force Dev zombie_horde");
        long afterForce = entities(Mob.class).stream().filter(e -> e.getTags().contains(InvasionManager.INVASION_TAG)).count();
        assertTrue(afterForce > afterTry, "force spawned nothing");
        // An unknown invasion kind spawns nothing, so the count stays the same.
        run("/solsanor invasion force Dev nope");
        assertEquals(afterForce, entities(Mob.class).stream().filter(e -> e.getTags().contains(InvasionManager.INVASION_TAG)).count());
    }

    @Test
    void configCommon() throws Exception {
        // bow_chance has the range 0.0 to 1.0. A value outside it is refused with the range, and a
        // missing key is refused with its name.
        assertEquals(List.of("[通用配置] 已将 bow_chance 设置为: 0.75"), run("/solsanor config commonFloat bow_chance 0.75"));
        assertEquals(0.75f, ConfigData.commonConfigData.commonFloat.get("bow_chance").value);
        assertTrue(file("common.json").contains("\"value\": 0.75"));
        assertEquals(List.of("[通用配置] bow_chance 当前值: 0.75 (0.0 ~ 1.0)"), run("/solsanor config commonFloat bow_chance"));
        assertEquals(List.of("[配置错误] bow_chance 的取值范围为: 0.0 ~ 1.0"), run("/solsanor config commonFloat bow_chance 1.5"));
        assertEquals(List.of("[配置错误] 找不到对应的配置项: nope"), run("/solsanor config commonFloat nope 0.5"));

        // Adds an int entry built from 2, 1 and 5, whose range the replies give as 1 to 5, so 4 is
        // accepted and 9 refused.
        ConfigData.commonConfigData.commonData.put("waves", new CommonBuild.CommonData_Int(2, 1, 5));
        assertEquals(List.of("[通用配置] 已将 waves 设置为: 4"), run("/solsanor config commonData waves 4"));
        assertEquals(4, ConfigData.commonConfigData.commonData.get("waves").value);
        assertEquals(List.of("[配置错误] waves 的取值范围为: 1 ~ 5"), run("/solsanor config commonData waves 9"));
        // commonFloat and commonData are separate maps, so a float key is not found as an int
        // entry.
        assertEquals(List.of("[配置错误] 找不到对应的配置项: bow_chance"), run("/solsanor config commonData bow_chance 1"));
    }
}
