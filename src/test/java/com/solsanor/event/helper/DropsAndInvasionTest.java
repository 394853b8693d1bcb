/*
 * Checks configured extra drops and invasion waves in one shared started game by inspecting what
 * ends up in the overworld. The drop case swaps in a one-entry drop table, kills mobs across a
 * change of day and counts the bread left lying about. The invasion case adds a heavy nether-only
 * setting and pins the zombie horde's count, then checks a wave's size, spacing, buffs, gear,
 * health, target and cooldown before running a two-wave task by hand. Both cases write to shared
 * static config and the synced day, and each calls SimpleWeightListHelper.register only after the
 * config edits it depends on.
 */
package com.solsanor.event.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.solsanor.client.config.data.DropsBuild;
import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.helper.invasion.InvasionHelper;
import com.solsanor.event.helper.invasion.InvasionManager;
import net.minecraft.client.main.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 29 and 30: configured extra drops; invasions around a player. */
class DropsAndInvasionTest {
    /**
     * Started once for the class, so entities, static config and the synced day left by one case
     * are still there for the other.
     */
    private static Game game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = Game.start(dir, false);
    }

    /**
     * Only mobs that are alive and carry the invasion tag are kept; discarded mobs fail isAlive,
     * so discarding a wave empties the next result.
     */
    private static List<Mob> invaders(ServerLevel level) {
        List<Mob> mobs = new ArrayList<>();
        for (var e : level.getAllEntities())
            if (e instanceof Mob mob && mob.isAlive() && mob.getTags().contains(InvasionManager.INVASION_TAG)) mobs.add(mob);
        return mobs;
    }

    @Test
    void dropsArePickedForTheirEntitiesAndDays() {
        ServerLevel level = game.server.overworld();
        // Day 3 lies inside the drop entry's 0..5 range, so the first zombie's death can add
        // bread.
        AllSyncValue.Instance.day = 3;
        // Map.of replaces the whole drops table, so this zombie entry is the only source of extra
        // bread.
        ConfigData.dropsConfigData.data = Map.of("zombie", new DropsBuild.DropInfo(new String[]{"minecraft:zombie"}, 0, 5,
                new DropsBuild.DropItem[]{new DropsBuild.DropItem("minecraft:bread", 1, 2, 2, 1.0)}));
        SimpleWeightListHelper.register();
        // deaths post their drops; the extra drop joins a zombie's, within the day range only
        for (EntityType<? extends Mob> type : List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.ZOMBIE)) {
            Mob dead = type.create(level);
            dead.moveTo(game.player.getX() + 2, game.player.getY(), game.player.getZ());
            level.addFreshEntity(dead);
            do { // a zombie may rise again with a totem from its backpack
                // Clearing the hurt cooldown each round lets a repeated kill land instead of being
                // ignored right after a totem revival.
                dead.invulnerableTime = 0;
                dead.kill();
            } while (dead.isAlive());
            // Set after the first death, so every later death falls on day 6.
            AllSyncValue.Instance.day = 6;
        }
        int bread = 0;
        // Stack counts are summed rather than entities, since one item entity can hold several
        // bread.
        for (var e : level.getAllEntities())
            bread += e instanceof ItemEntity item && item.getItem().is(Items.BREAD) ? item.getItem().getCount() : 0;
        assertEquals(2, bread);
    }

    @Test
    void invasionsPickBySettingsAndComeInWaves() {
        ServerLevel level = game.server.overworld();
        AllSyncValue.Instance.day = 1;
        // The huge weight would dominate the pick if the dimension filter let it through; limited
        // to the nether, it must lose to the overworld settings the assertions below describe.
        InvasionBuild.InvasionSettings nether = new InvasionBuild.InvasionSettings("nether_raid");
        nether.weight = 100000;
        nether.dim = new String[]{"minecraft:the_nether"};
        ConfigData.invasionConfigData.invasionSettings.put(nether.key, nether);
        // Pins the horde's InvasionCount range to exactly 1.
        ConfigData.invasionConfigData.invasionSettings.get("zombie_horde").InvasionCount = new InvasionBuild.Range(1, 1);
        SimpleWeightListHelper.register();

        assertTrue(InvasionHelper.tryExecuteInvasion(game.player));
        List<Mob> wave = invaders(level);
        // A wave of 2 to 4 mobs is expected.
        assertTrue(wave.size() >= 2 && wave.size() <= 4, "wave of " + wave.size());
        for (Mob mob : wave) {
            // Horizontal distance only, so height differences of the spawn spot do not count; it
            // must fall between 15 and 33 blocks.
            double d = Math.hypot(mob.getX() - game.player.getX(), mob.getZ() - game.player.getZ());
            assertTrue(d >= 15 && d <= 33, "distance " + d);
            assertTrue(mob.hasEffect(MobEffects.MOVEMENT_SPEED));
            assertTrue(mob.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET));
            assertEquals(30.0f, mob.getHealth());
            assertSame(game.player, mob.getTarget());
        }
        assertFalse(InvasionHelper.tryExecuteInvasion(game.player)); // max_time cooldown
        game.tick(3); // the configured armour (100 durability left) is kept, not replaced by the day's
        // Remaining durability is max damage minus damage taken; 100 shows the configured helmet
        // survived the tick.
        for (Mob mob : wave)
            assertEquals(100, mob.getItemBySlot(EquipmentSlot.HEAD).getMaxDamage() - mob.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
        // Discarded so these mobs do not count in the two-wave task checks below.
        wave.forEach(Mob::discard);

        // Started with two waves: the first appears at once, the second only after the first is
        // gone.
        InvasionManager.startInvasionTask(game.player, ConfigData.invasionConfigData.invasionSettings.get("zombie_horde"), 2);
        assertFalse(invaders(level).isEmpty());
        invaders(level).forEach(Mob::discard);
        game.tick(1);
        assertFalse(invaders(level).isEmpty()); // the second wave follows the cleared first
        invaders(level).forEach(Mob::discard);
        game.tick(1);
        // After both waves are cleared no third appears.
        assertTrue(invaders(level).isEmpty());
    }
}
