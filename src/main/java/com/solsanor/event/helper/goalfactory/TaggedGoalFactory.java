/*
 * Gives zombies an optional behavior that comes with an item in one equipment slot. Whether each
 * zombie was granted it is stored as a flag in its persistent data. setupEquipment makes that
 * choice once and must run before injectGoal, which adds goals only when the stored flag is true.
 * removeGoal strips the matching goals, moves the slot item into a saved compound and then runs
 * the optional callback; unpackEquipment can later put that item back into an empty slot. Zombies
 * marked as giants or scaled above 1.5 are refused goals and equipment handling.
 */
package com.solsanor.event.helper.goalfactory;

import com.solsanor.config.ConfigData;
import com.solsanor.utils.IMobSizeMutable;
import com.solsanor.utils.ModUtils;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;

public class TaggedGoalFactory implements GoalFactory {
    private final String behaviorName;
    private final String nbtKey;
    private final String bagKey;
    private final String probabilityKey;
    private final EquipmentSlot targetSlot;
    private final Supplier<Boolean> globalCondition;

    private final Consumer<Zombie> equipmentInstaller;
    private final BiConsumer<GoalSelector, Zombie> goalInjector;
    private final Class<?> goalClassToRem;
    private Consumer<Zombie> onRemoveCallback = null;

    public TaggedGoalFactory(
            String behaviorName,
            String probabilityKey,
            Supplier<Boolean> globalCondition,
            EquipmentSlot targetSlot,
            Class<?> goalClassToRem,
            Consumer<Zombie> installer,
            BiConsumer<GoalSelector, Zombie> injector
    ) {
        this.behaviorName = behaviorName;
        // Both keys come from the behavior name, so factories built with the same name read and
        // write the same flag and saved item.
        this.nbtKey = ModUtils.KeyWraps(behaviorName);
        this.bagKey = ModUtils.KeyWraps(behaviorName + "_bag");
        this.probabilityKey = probabilityKey;
        this.targetSlot = targetSlot;
        this.globalCondition = globalCondition;
        this.goalClassToRem = goalClassToRem;
        this.equipmentInstaller = installer;
        this.goalInjector = injector;
    }

    /**
     * Returns this so the callback can be attached while building the factory; a later call
     * replaces the earlier callback.
     */
    public TaggedGoalFactory withOnRemove(Consumer<Zombie> callback) {
        this.onRemoveCallback = callback;
        return this;
    }

    /**
     * 【核心防御护盾】
     * 判定是否为被禁用的普适增益的巨型僵尸。
     * 带有禁用 Tag 或 体型超标的僵尸，被判定为不可被普适增益接管。
     */
    private boolean isForbiddenGiant(Zombie zombie) {
        // Either the entity tag or the wrapped persistent-data key is enough to mark a giant.
        boolean hasForbiddenTag = zombie.getTags().contains("giant_mob_generated")
                || zombie.getPersistentData().contains(ModUtils.KeyWraps("gigantic"));

        boolean isTooBig = false;
        if (zombie instanceof IMobSizeMutable sizeMutable) {
            // The limit is strict: a scale of exactly 1.5 passes while 1.6 does not, and zombies
            // without a custom scale are judged by the marks alone.
            isTooBig = sizeMutable.solsanor$getCustomScale() > 1.5f;
        }

        // 只要带有禁用标记，或者体积巨大，就触发护盾
        return hasForbiddenTag || isTooBig;
    }

    @Override
    public boolean shouldApply(Zombie zombie) {
        if (isForbiddenGiant(zombie)) {
            return false;
        }
        return globalCondition.get();
    }

    @Override
    public String getBehaviorName() {
        return behaviorName;
    }

    @Override
    public void setupEquipment(Zombie zombie) {
        // 【切断神经】：禁用的巨型僵尸只打标记，不抢装备
        if (isForbiddenGiant(zombie)) {
            // Storing false also makes the key present, so if the zombie later stops counting as a
            // giant, the check below still keeps it from rolling again.
            zombie.getPersistentData().putBoolean(nbtKey, false);
            stripIllegalSpawnEquipment(zombie); // 强制剥离目标槽位上的违禁装备
            return;
        }

        // Once a flag exists, for either outcome, the choice is final.
        if (zombie.getPersistentData().contains(nbtKey)) return;

        // A saved item is tried before the slot check, because unpacking needs an empty slot, and
        // a restored item counts as having the behavior.
        if (unpackEquipment(zombie)) {
            zombie.getPersistentData().putBoolean(nbtKey, true);
            return;
        }

        // An item already in the slot counts as the behavior's item, and nothing is installed over
        // it.
        if (!zombie.getItemBySlot(targetSlot).isEmpty()) {
            zombie.getPersistentData().putBoolean(nbtKey, true);
            return;
        }

        // A failed roll stores false, so this zombie is never rolled again.
        if (ConfigData.CheckProbabilityFloat(this.probabilityKey)) {
            equipmentInstaller.accept(zombie);
            zombie.getPersistentData().putBoolean(nbtKey, true);
        } else {
            zombie.getPersistentData().putBoolean(nbtKey, false);
        }
    }

    @Override
    public void injectGoal(GoalSelector goalSelector, Zombie zombie) {
        // 【彻底切断大脑神经】：禁用的巨型僵尸直接拒绝注入任何 AI
        if (isForbiddenGiant(zombie)) {
            return;
        }

        // A missing flag reads as false, so calling this before setupEquipment adds nothing.
        if (zombie.getPersistentData().getBoolean(nbtKey)) {
            if (goalClassToRem == null) {
                goalInjector.accept(goalSelector, zombie);
                return;
            }

            // Skips injection when a goal of the class is already present, so repeated calls do
            // not stack copies.
            boolean alreadyHas = goalSelector.getAvailableGoals().stream()
                    .anyMatch(wg -> goalClassToRem.isInstance(wg.getGoal()));

            if (!alreadyHas) {
                goalInjector.accept(goalSelector, zombie);
            }
        }
    }

    @Override
    public void removeGoal(GoalSelector goalSelector, Zombie zombie) {
        if (goalClassToRem != null) {
            // Matches are gathered into a list first, so the goal set is not changed while it is
            // being streamed.
            List<Goal> toRemove = goalSelector.getAvailableGoals().stream()
                    .map(WrappedGoal::getGoal)
                    .filter(goalClassToRem::isInstance)
                    .toList();
            toRemove.forEach(goalSelector::removeGoal);
        }
        // Packing comes before the callback, so the callback sees the slot already emptied.
        packEquipment(zombie);
        onRemove(zombie);
    }

    @Override
    public void onRemove(Zombie zombie) {
        if (onRemoveCallback != null) onRemoveCallback.accept(zombie);
    }

    @Override
    public void packEquipment(Zombie zombie) {
        // 禁用的巨型僵尸不参与装备托管
        if (isForbiddenGiant(zombie)) return;

        // Only zombies granted the behavior hand their item over; others keep whatever they hold.
        if (zombie.getPersistentData().getBoolean(nbtKey)) {
            ItemStack currentItem = zombie.getItemBySlot(targetSlot);
            if (!currentItem.isEmpty()) {
                // The whole stack is saved under the bag key, replacing any earlier saved item,
                // and then the slot is cleared.
                CompoundTag itemTag = (CompoundTag) currentItem.save(zombie.registryAccess(), new CompoundTag());
                zombie.getPersistentData().put(bagKey, itemTag);
                zombie.setItemSlot(targetSlot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    public boolean unpackEquipment(Zombie zombie) {
        if (isForbiddenGiant(zombie)) return false;

        if (zombie.getPersistentData().contains(bagKey)) {
            CompoundTag itemTag = zombie.getPersistentData().getCompound(bagKey);
            ItemStack savedStack = ItemStack.parseOptional(zombie.registryAccess(), itemTag);
            // A saved item is never forced over a held one. The bag entry is removed only when the
            // item is actually restored; otherwise it stays saved.
            if (!savedStack.isEmpty() && zombie.getItemBySlot(targetSlot).isEmpty()) {
                zombie.setItemSlot(targetSlot, savedStack);
                zombie.setDropChance(targetSlot, -1.0F);
                zombie.getPersistentData().remove(bagKey);
                return true;
            }
        }
        return false;
    }

    /**
     * 清除目标槽位上的管制品
     */
    private void stripIllegalSpawnEquipment(Zombie giant) {
        // Matching items are discarded, not saved, so a giant never gets them back through
        // unpacking.
        ItemStack item = giant.getItemBySlot(targetSlot);
        if (item.isEmpty()) return;
        CustomData customData = item.get(DataComponents.CUSTOM_DATA);
        if (item.is(Items.TNT)
                || item.is(Items.DISPENSER)
                || item.is(Items.SHIELD)
                || item.is(Items.ENDER_PEARL)
                || item.is(Items.FISHING_ROD)
                || item.is(Items.BOW)
                || item.is(Items.CROSSBOW)
                || item.is(Items.TRIDENT)
                || item.is(Blocks.COBBLESTONE.asItem())
                || (customData != null && customData.contains("tacz_zombie_item"))
                || item.is(Items.IRON_PICKAXE)
                || item.is(Items.DIAMOND_PICKAXE)
                || item.is(Items.NETHERITE_PICKAXE)) {
            giant.setItemSlot(targetSlot, ItemStack.EMPTY);
        }
    }
}
