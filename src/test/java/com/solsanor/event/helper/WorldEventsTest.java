/*
 * Checks the mod's world events: the weighted night-mode roll, an earthquake's terrain change and
 * camera shake, a meteor shower and a planned meteor night, and a multi-block meteor's life
 * through impact, removal and reload. Apart from the roll, which uses only a seeded RandomSource,
 * each case starts its own game in a fresh temporary directory, so terrain and entities do not
 * carry between cases. Meteors are launched through MeteorSpawner and followed by ticking the game
 * until the entity is removed or leaves its flying stage, with each wait bounded so a stuck meteor
 * fails the case instead of hanging it.
 */
package com.solsanor.event.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.helper.earhquake.ClientEarthquakeHelper;
import com.solsanor.event.helper.earhquake.EarthquakeHelper;
import com.solsanor.level.register.RegisterEntity;
import com.solsanor.level.register.entity.MultiBlockMeteorEntity;
import com.solsanor.utils.type.ModeEventType;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 12, 14 and 15: the night roll, an earthquake's terrain and shake, a meteor night and a meteor's crater. */
class WorldEventsTest {
    @Test
    void nightModeRollFollowsTheWeights() {
        Map<ModeEventType, Integer> counts = new EnumMap<>(ModeEventType.class);
        RandomSource random = RandomSource.create(42);
        // Seed 42 makes the counts repeatable; each expected count carries its own tolerance.
        for (int i = 0; i < 10700; i++)
            counts.merge(NightEventManager.rollNextNightMode(random, true), 1, Integer::sum);
        assertEquals(8500, counts.get(ModeEventType.TIME), 250);
        assertEquals(1000, counts.get(ModeEventType.BLOOD), 150);
        assertEquals(200, counts.get(ModeEventType.EARTHQUAKE), 80);
        // With false, the roll is expected to give TIME.
        assertEquals(ModeEventType.TIME, NightEventManager.rollNextNightMode(random, false));
    }

    @Test
    void earthquakeShiftsTerrainAndShakesThePlayer(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        ServerLevel level = game.server.overworld();
        EarthquakeHelper.triggerEarthquake(level, new BlockPos(20, 64, 0), 5.0f);
        // After 60 ticks the client side must report shake intensity and the camera must be
        // rolled.
        game.tick(60);
        assertTrue(ClientEarthquakeHelper.getCurrentIntensity() > 0);
        assertNotEquals(0.0f, game.client.gameRenderer.getMainCamera().getRoll());
        // A further 300 ticks give the terrain changes time to be applied.
        game.tick(300);
        int changed = 0;
        // Only x and z matter, since y is fixed at 0; that covers 181 by 201 columns, counting
        // those whose surface is no longer at 64.
        for (BlockPos pos : BlockPos.betweenClosed(-40, 0, -100, 140, 0, 100))
            if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) != 64)
                changed++;
        assertTrue(changed > 50, "columns changed: " + changed);

        // a column displaced directly, far from the quake's fissures: soil moved up two blocks, stone filled in under it
        com.solsanor.event.helper.earhquake.FastTerrainChanger.displaceColumnDirect(level, -200, -200, 63, 2);
        assertTrue(level.getBlockState(new BlockPos(-200, 65, -200)).is(Blocks.GRASS_BLOCK));
        assertTrue(level.getBlockState(new BlockPos(-200, 60, -200)).is(Blocks.STONE));
        assertTrue(level.getChunkAt(new BlockPos(-200, 64, -200)).isUnsaved(), "the changed chunk is saved");
    }

    @Test
    void showerMeteorLandsAtItsTarget(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        ServerLevel level = game.server.overworld();
        // one shower meteor, at a random pitch, toward a random spot that its debug line names
        MeteorSpawner.DEBUG_MODE = true;
        MeteorSpawner.triggerImmediateMeteorShower(level, new net.minecraft.world.level.ChunkPos(0, 0), 1, 4);
        java.util.List<MultiBlockMeteorEntity> meteors = java.util.List.of();
        // Polls each tick, up to 410 ticks, for a meteor within 400 blocks of the origin.
        for (int i = 0; i < 410 && meteors.isEmpty(); i++) {
            game.tick(1);
            meteors = level.getEntitiesOfClass(MultiBlockMeteorEntity.class, new net.minecraft.world.phys.AABB(BlockPos.ZERO).inflate(400));
        }
        MeteorSpawner.DEBUG_MODE = false;
        String debug = String.join("\n", game.newChatLines());
        // Captures the X and Z of the printed target and skips its Y.
        java.util.regex.Matcher target = java.util.regex.Pattern.compile("Target\\): \\[X:(-?[\\d.]+), Y:-?[\\d.]+, Z:(-?[\\d.]+)]").matcher(debug);
        assertTrue(target.find(), debug);
        MultiBlockMeteorEntity meteor = meteors.get(0);
        for (int i = 0; i < 600 && !meteor.isRemoved(); i++)
            game.tick(1);
        assertTrue(meteor.isRemoved(), "stage " + meteor.getMeteorStage());
        // Half a block is added to reach the centre of the target block.
        double x = Double.parseDouble(target.group(1)) + 0.5, z = Double.parseDouble(target.group(2)) + 0.5;
        assertTrue(Math.hypot(meteor.getX() - x, meteor.getZ() - z) < 4, "landed at " + meteor.position() + ", " + debug);
    }

    @Test
    void meteorLeavesACrater(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        ServerLevel level = game.server.overworld();
        // a meteor night plans the day's shower (or comet) around a player
        game.tick(1);
        // The next night's mode is set before the clock moves to 14000, so the night start that
        // follows uses METEOR.
        AllSyncValue.Instance.nextNightMode = ModeEventType.METEOR;
        game.command("/time set 14000");
        game.tick(2);
        assertNotEquals(MeteorSpawner.DisasterType.NONE, MeteorSpawner.getActiveDisasterType());

        // a large meteor lands at its target and leaves a crater with one or two loot chests; the
        // few (about 0.3%) whose chests all fall outside the meteor's shape leave none: then a
        // second is sent
        int chests = 0;
        // Targets x 48 first and then 198, stopping once chests are found, so at most two meteors
        // are sent.
        for (int x = 48; chests == 0 && x < 300; x += 150) {
            BlockPos target = new BlockPos(x, 64, 48);
            MeteorSpawner.spawnMeteorTowardsTarget(level, target, 4, -60.0f, 45.0f, 1.3);
            MultiBlockMeteorEntity meteor = level.getEntitiesOfClass(MultiBlockMeteorEntity.class, new net.minecraft.world.phys.AABB(target).inflate(300)).get(0);
            for (int i = 0; i < 600 && !meteor.isRemoved(); i++)
                game.tick(1);
            assertTrue(meteor.isRemoved(), "stage " + meteor.getMeteorStage());
            assertTrue(Math.hypot(meteor.getX() - x - 0.5, meteor.getZ() - 48.5) < 4, "landed at " + meteor.position());
            int rock = 0, air = 0;
            // Scans a 49 by 12 by 49 box under the target for crater rock, hollowed air and
            // chests.
            for (BlockPos pos : BlockPos.betweenClosed(target.offset(-24, -12, -24), target.offset(24, -1, 24))) {
                var state = level.getBlockState(pos);
                if (state.is(Blocks.BLACKSTONE) || state.is(Blocks.OBSIDIAN) || state.is(Blocks.MAGMA_BLOCK))
                    rock++;
                if (state.isAir())
                    air++;
                chests += state.is(Blocks.CHEST) ? 1 : 0;
            }
            assertTrue(rock > 30 && air > 100, "rock " + rock + ", air " + air);
        }
        assertTrue(chests > 0);
    }

    /**
     * Picks the highest entity id in range, so earlier meteors near the target are not returned.
     */
    private static MultiBlockMeteorEntity meteorAt(ServerLevel level, BlockPos target, int radius) {
        MeteorSpawner.spawnMeteorTowardsTarget(level, target, radius, -60.0f, 45.0f, 1.3);
        return level.getEntitiesOfClass(MultiBlockMeteorEntity.class, new net.minecraft.world.phys.AABB(target).inflate(300)).stream()
                .max(java.util.Comparator.comparingInt(MultiBlockMeteorEntity::getId)).orElseThrow(); // the newest
    }

    @Test
    void meteorsRemovedAfterTheirImpactDoNotHoldBackLaterOnes(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        ServerLevel level = game.server.overworld();
        // three meteors taken away (as by an unloading chunk) while their crater is planned or placed
        List<MultiBlockMeteorEntity> meteors = new ArrayList<>();
        // Three meteors at x 48, 148 and 248, 100 blocks apart.
        for (int x = 48; x < 348; x += 100)
            meteors.add(meteorAt(level, new BlockPos(x, 64, -148), 2));
        for (int i = 0; i < 600 && meteors.stream().anyMatch(m -> !m.isRemoved()); i++) {
            game.tick(1);
            // Each meteor is discarded as soon as it leaves the flying stage, that is while its
            // crater work is under way.
            meteors.stream().filter(m -> m.getMeteorStage() != MultiBlockMeteorEntity.MeteorStage.FLYING).forEach(MultiBlockMeteorEntity::discard);
        }
        // Extra ticks let any crater work left by the discarded meteors run out first.
        game.tick(40);
        // the next one falls on at its speed: it does not hover, waiting for a free placement
        MultiBlockMeteorEntity next = meteorAt(level, new BlockPos(48, 64, -348), 2);
        double y = next.getY();
        game.tick(20);
        // Falling more than 5 blocks in 20 ticks shows it is not held in place.
        assertTrue(next.getY() < y - 5, "hovering at " + next.position());
    }

    @Test
    void meteorSavedAfterItsImpactComesBackLanded(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        ServerLevel level = game.server.overworld();
        MultiBlockMeteorEntity meteor = meteorAt(level, new BlockPos(48, 64, 148), 3);
        for (int i = 0; i < 600 && meteor.getMeteorStage() == MultiBlockMeteorEntity.MeteorStage.FLYING; i++)
            game.tick(1);
        // Saved right after it stops flying, as a chunk save would.
        net.minecraft.nbt.CompoundTag saved = meteor.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        meteor.discard(); // its chunk unloads
        @SuppressWarnings({"unchecked", "rawtypes"})
        MultiBlockMeteorEntity reloaded = new MultiBlockMeteorEntity((net.minecraft.world.entity.EntityType) RegisterEntity.MULTI_BLOCK_METEOR.get(), level);
        reloaded.load(saved);
        // Radius and the landed stage both survive the save.
        assertEquals(3, reloaded.getMeteorRadius());
        assertNotEquals(MultiBlockMeteorEntity.MeteorStage.FLYING, reloaded.getMeteorStage());
        level.addFreshEntity(reloaded);
        game.tick(5);
        // Within 5 ticks a reloaded, already-landed meteor is removed instead of striking again.
        assertTrue(reloaded.isRemoved(), "it does not strike a second time: " + reloaded.getMeteorStage());
    }
}
