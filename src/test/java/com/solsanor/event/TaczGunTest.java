/*
 * Exercises the TaCZ gun support in two separate games. In the first, a zombie summoned with the
 * gun-zombie chance at 1 is stripped to its gun and ammo, then ticked until an
 * EntityHurtByGunEvent.Pre reports a hit. That run checks that the ranged-attack lock stayed on
 * without restarting, that the player lost health and that exactly one magazine left the backpack.
 * In the second, shots fired straight through the gun operator show that a zombie's bullet leaves
 * another zombie's health unchanged while a player's bullet hurts it.
 */
package com.solsanor.event;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.solsanor.config.ConfigData;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.utils.ModUtils;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.other.ThirdPersonManager;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.client.main.Game;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 34: with TaCZ loaded, a zombie may join with a gun and ammo, shoots through the gun operator and reloads from its backpack; zombie gun hits on zombies do no harm. */
class TaczGunTest {
    @Test
    void zombieJoinsWithAGunShootsAndReloadsFromItsBackpack(@TempDir Path dir) {
        Game game = Game.start(dir, true);
        List<Entity> shot = new ArrayList<>();
        // Every entity hurt by a gun is recorded, and the loop below stops on the first.
        NeoForge.EVENT_BUS.addListener((EntityHurtByGunEvent.Pre event) -> shot.add(event.getHurtEntity()));
        // A chance of 1 makes the summoned zombie join with a gun.
        ConfigData.commonConfigData.commonFloat.get("spawn_tacz_zombie").value = 1f;
        game.command("/summon minecraft:zombie 0.5 64 12.5");
        Zombie zombie = game.server.overworld().getEntitiesOfClass(Zombie.class, game.player.getBoundingBox().inflate(20)).get(0);
        ItemStack gun = zombie.getMainHandItem();
        IGun iGun = IGun.getIGunOrNull(gun);
        assertNotNull(iGun, "the zombie joined with a gun");
        // the scene: nothing but its gun and ammo, so its other gear's behaviors stay out of the way
        ZombieVirtualInventory inventory = ZombieVirtualInventory.getOrCreate(zombie);
        // Removes each stack that is neither a gun nor ammo, so only the gun behaviour has work to
        // do.
        for (ItemStack stack : inventory.snapshot())
            if (IGun.getIGunOrNull(stack) == null && !ZombieVirtualInventory.isAmmoItemStack(stack))
                inventory.removeItemExact(stack, stack.getCount());
        zombie.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        int backpack = ammo(zombie);
        assertTrue(backpack > 0, "and ammo in its backpack");
        // the gun behaviour's lock (which holds off following and jumping) stays on from its start to the first shot
        String lock = ModUtils.KeyWraps("ranged_attack_lock");
        boolean locked = false, dropped = false;
        // locked becomes true on the first tick the lock is seen, and dropped becomes true if the
        // lock is later seen off before the hit.
        for (int i = 0; i < 400 && shot.isEmpty(); i++) {
            game.tick(1);
            boolean now = zombie.getPersistentData().getBoolean(lock);
            dropped |= locked && !now;
            locked |= now;
        }
        assertEquals(List.of(game.player), shot, "the zombie's bullet hit the player");
        assertTrue(locked && !dropped, "the gun behaviour ran on without restarting");
        assertTrue(game.player.getHealth() < game.player.getMaxHealth());
        // The magazine size comes from the gun's index data, so the backpack must have lost
        // exactly that many.
        int magazine = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun)).get().getGunData().getAmmoAmount();
        assertEquals(backpack - magazine, ammo(zombie), "a magazine came from the backpack");
        game.stop();
    }

    @Test
    void zombieGunHitsOnZombiesDoNoHarm(@TempDir Path dir) {
        Game game = Game.start(dir, true);
        assertTrue(ThirdPersonManager.isRegistered("default"), "client setup set up the third-person manager");
        ServerLevel level = game.server.overworld();
        // hit stands at x 0.5, and the shooter at x 6.5 faces yaw 90, which in Minecraft points
        // toward negative x, straight at it.
        Zombie hit = zombie(level, 0.5, 6.5);
        float health = hit.getHealth();
        assertEquals(ShootResult.SUCCESS, shoot(zombie(level, 6.5, 6.5), 90f));
        assertEquals(health, hit.getHealth());
        // The player's shot at yaw 0 faces positive z, toward hit at z 6.5.
        assertEquals(ShootResult.SUCCESS, shoot(game.player, 0f));
        assertTrue(hit.getHealth() < health, "a player's bullet still hurts");
        game.stop();
    }

    private static Zombie zombie(ServerLevel level, double x, double z) {
        Zombie zombie = new Zombie(level);
        zombie.moveTo(x, 64, z);
        level.addFreshEntity(zombie);
        return zombie;
    }

    private static int ammo(Zombie zombie) {
        // Sums the counts of every slot in the entity's item handler, whatever the items are.
        IItemHandler handler = zombie.getCapability(Capabilities.ItemHandler.ENTITY);
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++)
            count += handler.getStackInSlot(slot).getCount();
        return count;
    }

    private static ShootResult shoot(LivingEntity shooter, float yaw) {
        // Builds a TaCZ gun stack set to the ak47 id, automatic fire and a round in the barrel, so
        // it can fire without loading.
        ItemStack gun = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tacz:modern_kinetic_gun")));
        IGun iGun = IGun.getIGunOrNull(gun);
        iGun.setGunId(gun, ResourceLocation.parse("tacz:ak47"));
        iGun.setFireMode(gun, FireMode.AUTO);
        iGun.setBulletInBarrel(gun, true);
        IGunOperator operator = IGunOperator.fromLivingEntity(shooter);
        operator.draw(() -> gun);
        // Moves the draw timestamp 10000 back so the draw counts as long finished when shoot runs.
        operator.getDataHolder().drawTimestamp -= 10000;
        // Pitch 0 fires level.
        return operator.shoot(() -> 0f, () -> yaw);
    }
}
