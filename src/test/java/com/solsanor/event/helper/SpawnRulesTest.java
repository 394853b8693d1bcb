/*
 * Exercises the spawn-rule pass in SpawnerHelper and the giant-mob spawner against one shared
 * game. One helper configures a single night rule in the overworld; another moves game time to the
 * next multiple of 20 and fires a level tick event so checkRules runs. The rule's RuleState from
 * RuleTracker is then read for its block reason, active flag and counts, and the rule's mobs are
 * found by their rule_id_night tag. Cases share static config, the synced day and mode, and the
 * level's entities, so several discard earlier mobs before a pass to keep the monster cap from
 * blocking it. Giant scaling with reload, and replacement of natural spawns, are checked
 * separately.
 */
package com.solsanor.event.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Map;

import com.solsanor.client.config.data.SpawnerBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.helper.spawer.GiantMobSpawnerHelper;
import com.solsanor.event.helper.spawer.RuleState;
import com.solsanor.event.helper.spawer.RuleTracker;
import com.solsanor.event.helper.spawer.SpawnerHelper;
import com.solsanor.utils.IMobSizeMutable;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.tools.RuleCacheUtils;
import com.solsanor.utils.type.ModeEventType;
import net.minecraft.client.main.Game;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 24 and 25: spawn rules by day and dimension, caps, the blood-moon weight, counts; giant mobs. */
class SpawnRulesTest {
    /**
     * Shared by every case, so mobs and config left by one case are seen by the next unless
     * cleared.
     */
    private static Game game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = Game.start(dir, false);
    }

    /**
     * Counts the entities now in the level that carry the night rule's tag.
     */
    private static int tagged(ServerLevel level) {
        int n = 0;
        for (var e : level.getAllEntities())
            n += e.getTags().contains("rule_id_night") ? 1 : 0;
        return n;
    }

    /** One rule pass, as the level tick runs it (every 20 game ticks). */
    private static void pass(ServerLevel level) {
        // Rounds down to a multiple of 20 and adds 20, for example 47 to 40 to 60, so each call
        // lands on the next pass tick whatever the current time.
        level.setGameTime(level.getGameTime() / 20 * 20 + 20);
        // The supplier always reports time left, so the pass is never cut short.
        SpawnerHelper.checkRules(new LevelTickEvent.Post(() -> true, level));
    }

    /** The overworld at night on day 2, with one rule: zombies 8 to 20 blocks from players, at most 3. */
    private static ServerLevel nightRule() {
        ServerLevel level = game.server.overworld();
        // 2 * 24000 + 18000 = 66000: day 2 on the day counter, 18000 ticks into it, which is
        // midnight.
        level.setDayTime(2 * 24000 + 18000);
        var c = new SpawnerBuild.ConditionSection(new String[]{"minecraft:overworld"}, 8, 20, -1, -1, 2, 5, -1, -1,
                false, -1, 16, false, -1, 16, false, false, false, false, false, false, true, true, true, 3, -1, -1, -1, -1, -1);
        // Map.of replaces every rule, so only "night" is checked in a pass.
        ConfigData.SpawnerData.rules = Map.of("night", new SpawnerBuild.Rule(new String[]{"minecraft:zombie"}, new Float[]{1f}, 1f, 30, 3, 3, 4, c));
        return level;
    }

    @Test
    void rulesSpawnByDayDimensionAndCaps() {
        ServerLevel level = nightRule();
        // The same state object is read after each pass, so the rule's counts and reasons carry
        // across passes.
        RuleState state = RuleTracker.getOrCreate("night");

        AllSyncValue.Instance.mode = ModeEventType.TIME;
        AllSyncValue.Instance.day = 1;
        // Day 1 is below the rule's starting day, so the pass is blocked and records the day it
        // saw.
        pass(level);
        assertEquals("Day Lock (1)", state.getLastBlockReason());
        assertFalse(state.isActive());

        AllSyncValue.Instance.day = 2;
        // The rule lists only the overworld, so a nether pass spawns nothing.
        pass(game.server.getLevel(ServerLevel.NETHER));
        assertEquals(0, tagged(game.server.getLevel(ServerLevel.NETHER)));
        pass(level);
        assertTrue(state.isActive());
        // Three spawned, the rule's cap of 3.
        assertEquals(3, tagged(level));
        assertEquals(3, state.getCount()); // counted as they joined
        RuleTracker.refreshCounts(game.server.getLevel(ServerLevel.NETHER)); // a recount from any level counts them all
        assertEquals(3, state.getCount());
        for (var e : level.getAllEntities())
            if (e.getTags().contains("rule_id_night")) {
                double d = Math.sqrt(e.distanceToSqr(game.player));
                // A half-block margin each side of the 8 to 20 range allows for the mob's position
                // within its block.
                assertTrue(d >= 7.5 && d <= 21, "distance " + d);
            }
        // The cache is recounted before reading so it includes the newly spawned mobs.
        RuleCacheUtils.cache.performCount(level);
        assertTrue(RuleCacheUtils.cache.getCount(level, MobCategory.MONSTER) >= 3);

        // At 3 of 3 a further pass is blocked, and the reason shows count and cap.
        pass(level);
        assertEquals("Rule Max Out (3/3)", state.getLastBlockReason());

        // the blood moon scales the cap by spawn_weight: 3 * 1.35 = 4
        AllSyncValue.Instance.mode = ModeEventType.BLOOD;
        pass(level);
        // Success shows at least one more spawned past the normal cap.
        assertEquals("Success", state.getLastBlockReason());
        AllSyncValue.Instance.mode = ModeEventType.TIME;

        // leaving the level counts down; a recount agrees
        level.getAllEntities().forEach(e -> {
            if (e.getTags().contains("rule_id_night")) e.discard();
        });
        // Discarding alone brings the count to 0, without a recount.
        assertEquals(0, state.getCount());
        // A deliberately wrong count shows that refreshCounts sets the count from the level rather
        // than adjusting it.
        state.setCount(7);
        RuleTracker.refreshCounts(level);
        assertEquals(0, state.getCount());
        // Three from the first pass plus at least one from the blood-moon pass.
        assertTrue(state.getTotalSpawnedEver() >= 4);
    }

    @Test
    void rulesSpawnMobsWithoutGroupDataAndSkipUnknownIds() {
        ServerLevel level = nightRule();
        var c = ConfigData.SpawnerData.rules.get("night").conditions;
        // A valid skeleton id, an id missing from the registry and a malformed id, each equally
        // weighted.
        ConfigData.SpawnerData.rules = Map.of("night", new SpawnerBuild.Rule(new String[]{"minecraft:skeleton", "minecraft:no_such_mob", "Bad Id!"},
                new Float[]{1f, 1f, 1f}, 1f, 60, 3, 3, 4, c));
        AllSyncValue.Instance.day = 2;
        AllSyncValue.Instance.mode = ModeEventType.TIME;
        ConfigData.commonConfigData.commonFloat.get("replace_entity_chance").value = 0f; // the skeletons stay skeletons
        level.getAllEntities().forEach(e -> { // the other tests' mobs would fill the monster cap
            if (e != game.player) e.discard();
        });
        RuleCacheUtils.cache.performCount(level);
        // Seeding the mod's random makes which ids the pass picks repeatable.
        ModUtils.safeRandom.setSeed(0);
        pass(level); // a malformed id must not end the pass
        assertEquals(3, tagged(level), RuleTracker.getOrCreate("night").getLastBlockReason()); // skeletons hand on no group data, yet they join
        // Only the player and skeletons may remain after the pass.
        for (var e : level.getAllEntities())
            assertTrue(e == game.player || e.getType() == EntityType.SKELETON, "spawned " + e); // no pig stands in for the unknown id
        level.getAllEntities().forEach(e -> {
            if (e.getTags().contains("rule_id_night")) e.discard();
        });
    }

    @Test
    void ruleGiantsAreCounted() {
        ServerLevel level = nightRule();
        AllSyncValue.Instance.day = 2;
        AllSyncValue.Instance.mode = ModeEventType.BLOOD; // 5% of the rule's spawns are giants
        boolean giant = false;
        // Tries up to 200 seeds, clearing the level and recounting before each so the cap never
        // blocks the pass.
        for (long seed = 0; !giant && seed < 200; seed++) { // the first seed whose pass spawns a giant
            level.getAllEntities().forEach(e -> { // the other tests' mobs would fill the monster cap
                if (e != game.player) e.discard();
            });
            RuleCacheUtils.cache.performCount(level);
            ModUtils.safeRandom.setSeed(seed);
            pass(level);
            for (var e : level.getAllEntities())
                giant |= e.getTags().contains("rule_id_night") && e.getTags().contains("giant_mob_generated");
        }
        AllSyncValue.Instance.mode = ModeEventType.TIME;
        assertTrue(giant, RuleTracker.getOrCreate("night").getLastBlockReason());
        // The rule's count must match its tagged mobs, giants included.
        assertEquals(tagged(level), RuleTracker.getOrCreate("night").getCount());
        level.getAllEntities().forEach(e -> {
            if (e.getTags().contains("rule_id_night")) e.discard();
        });
    }

    @Test
    void giantsAreScaledAndSaved() {
        ServerLevel level = game.server.overworld();
        // Spawns a zombie at four times its size three blocks east of the player.
        Mob giant = GiantMobSpawnerHelper.spawnGiantMob(level, EntityType.ZOMBIE, game.player.blockPosition().offset(3, 0, 0), 4.0f, MobSpawnType.COMMAND);
        assertNotNull(giant);
        assertEquals(4.0f, ((IMobSizeMutable) giant).solsanor$getCustomScale());
        // A zombie's 1.95-block height times 4 gives 7.8.
        assertEquals(1.95 * 4, giant.getBoundingBox().getYsize(), 1e-3);
        // 40 and 6 are twice the zombie's base 20 health and 3 attack damage.
        assertEquals(40.0, giant.getMaxHealth(), 1e-6);
        assertEquals(40.0f, giant.getHealth());
        assertEquals(6.0, giant.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertTrue(giant.getTags().contains("giant_mob_generated"));
        MagmaCube cube = (MagmaCube) GiantMobSpawnerHelper.spawnGiantMob(level, EntityType.MAGMA_CUBE, game.player.blockPosition().offset(-3, 0, 0), 4.0f, MobSpawnType.COMMAND);
        // As with the zombie's 20 to 40, the cube's size-based health of size * size is doubled.
        assertEquals(2.0 * cube.getSize() * cube.getSize(), cube.getMaxHealth(), 1e-6); // scaled from the health its size gives
        assertEquals(cube.getMaxHealth(), cube.getHealth(), 1e-6);
        cube.discard();

        // Saving and loading into a fresh zombie must bring back both the scale and the 7.8
        // height.
        Zombie loaded = EntityType.ZOMBIE.create(level);
        loaded.load(giant.saveWithoutId(new CompoundTag()));
        assertEquals(4.0f, ((IMobSizeMutable) loaded).solsanor$getCustomScale());
        assertEquals(1.95f * 4, loaded.getBbHeight(), 1e-3);
        // A zombie that was never scaled reports 1.0.
        assertEquals(1.0f, ((IMobSizeMutable) EntityType.ZOMBIE.create(level)).solsanor$getCustomScale());
    }

    @Test
    void naturalSpawnsAreReplaced() {
        ServerLevel level = game.server.overworld();
        // With no rules, only natural spawning can add mobs here.
        ConfigData.SpawnerData.rules = Map.of();
        // A chance of 1.0 replaces every natural spawn that can be replaced.
        ConfigData.commonConfigData.commonFloat.get("replace_entity_chance").value = 1.0f;
        game.command("/summon minecraft:skeleton");
        // Night, so hostile mobs spawn naturally during the loop.
        game.command("/time set 18000");
        for (int i = 0; i < 300; i++) { // the zombies must not kill the player: the rules spawn near living players
            game.tick(1);
            game.player.setHealth(game.player.getMaxHealth());
        }
        int replaced = 0;
        for (var e : level.getAllEntities()) {
            if (e.getType() == EntityType.CREEPER || e.getType() == EntityType.SKELETON)
                assertTrue(((Mob) e).isPersistenceRequired(), "a natural " + e); // only the summoned one
            // Replacement zombies carry prevent_replacement, so at least one must be found.
            replaced += e.getTags().contains("prevent_replacement") && e instanceof Zombie ? 1 : 0;
        }
        assertTrue(replaced > 0);
    }
}
