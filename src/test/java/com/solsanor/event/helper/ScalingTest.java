/*
 * Checks that day-scaled attributes and armour on a zombie apply on its first update and are
 * undone once both features are switched off. The case starts its own game, sets the synced day to
 * 10, forces each armour entry's first enchant chance to 1 and rebuilds both helpers' caches, then
 * calls the join and tick helpers directly instead of ticking the world. The join-time call comes
 * before the tick update for each helper, as the handlers order them.
 */
package com.solsanor.event.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.helper.armor.ArmorHelper;
import net.minecraft.client.main.Game;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 26 and 27: day-scaled attributes and armour on zombies, taken back when switched off. */
class ScalingTest {
    @Test
    void attributesAndArmourFollowTheDay(@TempDir Path dir) {
        Game game = Game.start(dir, false);
        AllSyncValue.Instance.day = 10;
        // A certain first enchant is what lets every armour piece carry a protection level below.
        for (ArrmorBuild.Arrmor armor : ConfigData.arrmorData.Arrmor.values())
            armor.enchantes[0].chance = 1.0;
        // Caches are cleared after the config and day change so they are rebuilt from the new
        // values.
        AttributeHelper.clearAndBuildCache();
        ArmorHelper.clearCache();
        Zombie zombie = EntityType.ZOMBIE.create(game.server.overworld());
        zombie.moveTo(game.player.getX() + 3, game.player.getY(), game.player.getZ());
        // A native iron helmet is set before joining so the switch-off can be checked against it.
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        game.server.overworld().addFreshEntity(zombie);

        // as the join and tick handlers call them: the first tick applies at once
        AttributeHelper.attribute(zombie);
        AttributeHelper.tickUpdateAttributes(zombie);
        ArmorHelper.armor(zombie);
        ArmorHelper.tickUpdateArmor(zombie);
        // 20 + 10 * 0.5 = 25.
        assertEquals(25.0, zombie.getMaxHealth(), 1e-6); // max_health + day * 0.5
        // Current health is raised with the maximum, not left at 20.
        assertEquals(25.0f, zombie.getHealth());
        // 3 + 10 * 0.1 = 4.
        assertEquals(4.0, zombie.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6); // attack_damage + day * 0.1
        var protection = BuiltInRegistries.ENCHANTMENT.getHolderOrThrow(Enchantments.PROTECTION);
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = zombie.getItemBySlot(slot);
            assertTrue(stack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == slot, slot + " " + stack);
            // Wear lies between a tenth and six tenths of max damage, with integer division on
            // both bounds.
            assertTrue(stack.getDamageValue() >= stack.getMaxDamage() / 10 && stack.getDamageValue() <= stack.getMaxDamage() * 6 / 10, "wear " + stack.getDamageValue());
            int level = stack.getEnchantments().getLevel(protection);
            assertTrue(level >= 1 && level <= 4, "protection " + level);
        }

        // switched off: after the next throttled pass (101 ticks) the native values and gear come back
        ConfigData.enableConfigData.Data.get("attribute_enable").enable = false;
        ConfigData.enableConfigData.Data.get("equip_enable").enable = false;
        for (int i = 0; i < 101; i++) {
            AttributeHelper.tickUpdateAttributes(zombie);
            ArmorHelper.tickUpdateArmor(zombie);
        }
        // Back to the zombie's base 20 health and 3 attack damage.
        assertEquals(20.0, zombie.getMaxHealth(), 1e-6);
        assertEquals(3.0, zombie.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertTrue(ItemStack.matches(new ItemStack(Items.IRON_HELMET), zombie.getItemBySlot(EquipmentSlot.HEAD)));
        // The chest slot was empty before scaling, so restoring native gear empties it again.
        assertTrue(zombie.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
    }
}
