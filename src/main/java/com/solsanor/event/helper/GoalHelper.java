package com.solsanor.event.helper;

import com.solsanor.config.ConfigData;
import com.solsanor.event.helper.goalfactory.GoalFactory;
import com.solsanor.event.helper.goalfactory.TaggedGoalFactory;
import com.solsanor.event.register.EntityGoalRegisterEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The equipment behaviours: each rolls its chance once per zombie and hands out its item while its
 * day and mode switches are on; while they are off the item is stashed. The brain behaviours do
 * the work, so the factories inject no goal.
 */
public class GoalHelper {
    public static final List<GoalFactory> FACTORIES = new ArrayList<>();
    private static boolean listening;

    public static void init() {
        FACTORIES.clear();
        equip("shield", EquipmentSlot.OFFHAND, Items.SHIELD);
        equip("bow", EquipmentSlot.MAINHAND, Items.BOW);
        equip("trident", EquipmentSlot.MAINHAND, Items.TRIDENT);
        equip("fishing", EquipmentSlot.OFFHAND, Items.FISHING_ROD);
        equip("pearls", EquipmentSlot.OFFHAND, Items.ENDER_PEARL);
        equip("place_tnt", EquipmentSlot.HEAD, Items.TNT);
        equip("dispenser", EquipmentSlot.OFFHAND, Items.DISPENSER);
        equip("place_block", EquipmentSlot.OFFHAND, Items.COBBLESTONE);
        equip("break_block", EquipmentSlot.MAINHAND, Items.IRON_PICKAXE);
        if (!listening) {
            listening = true;
            NeoForge.EVENT_BUS.addListener(GoalHelper::onGoalRegister);
        }
    }

    /**
     * Chance key name_chance, switches name (day) and name_enable (mode).
     */
    private static void equip(String name, EquipmentSlot slot, Item item) {
        FACTORIES.add(new TaggedGoalFactory(name, name + "_chance",
                () -> ConfigData.isDayEnable(name) && ConfigData.isModeEnable(name + "_enable"),
                slot, null, zombie -> zombie.setItemSlot(slot, new ItemStack(item)), (selector, zombie) -> {
        }));
    }

    private static void onGoalRegister(EntityGoalRegisterEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie) || zombie.level().isClientSide) return;
        for (GoalFactory factory : FACTORIES) {
            if (factory.shouldApply(zombie)) {
                factory.setupEquipment(zombie);
                factory.injectGoal(zombie.goalSelector, zombie);
            } else {
                factory.removeGoal(zombie.goalSelector, zombie);
            }
        }
    }
}
