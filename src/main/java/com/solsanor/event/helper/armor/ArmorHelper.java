/*
 * Gives server-side mobs day-dependent armor, drawn from weighted per-slot pools built from
 * ConfigData. armor marks a new mob, tickUpdateArmor throttles work with a timer in the mob's
 * persistent data, and evaluateAndApplyArmor re-rolls the four armor slots once per game day,
 * using ArmorFactory to build each piece. Per-slot persistent keys hold a backup of the mob's own
 * armor, a bag of saved armor and a day lock. The original gear can be put back when no piece
 * applies or the feature is off. Pools are cached per day in a static map shared by all mobs.
 */
package com.solsanor.event.helper.armor;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.ModUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class ArmorHelper {
    /**
     * Keyed by day number. Entries are removed only by clearCache, so config edits reach only the
     * days whose pools are built after a clear.
     */
    private static final Map<Long, Map<EquipmentSlot, SimpleWeightedRandomList<ArrmorBuild.Arrmor>>> DAY_CACHE = new HashMap<>();
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    public static void clearCache() {
        DAY_CACHE.clear();
    }

    // Builds and caches the per-slot weighted armor pools for the given day
    private static Map<EquipmentSlot, SimpleWeightedRandomList<ArrmorBuild.Arrmor>> getOrBuildCache(long day) {
        return DAY_CACHE.computeIfAbsent(day, cacheDay -> {
            Map<EquipmentSlot, SimpleWeightedRandomList.Builder<ArrmorBuild.Arrmor>> builders = new HashMap<>();

            for (ArrmorBuild.Arrmor config : ConfigData.arrmorData.Arrmor.values()) {
                // Day bounds are inclusive, so an entry with day 3 and end_day 5 joins the pools
                // for days 3, 4 and 5.
                if (cacheDay >= config.day && cacheDay <= config.end_day) {
                    // Chance becomes an integer weight, so 0.25 gives 250. Any chance below 0.001
                    // truncates to 0 and the entry is left out. Weights are relative within a
                    // slot.
                    int weight = (int) (config.chance * 1000.0);
                    if (weight > 0) {
                        builders.computeIfAbsent(config.slot, k -> SimpleWeightedRandomList.builder())
                                .add(config, weight);
                    }
                }
            }
            Map<EquipmentSlot, SimpleWeightedRandomList<ArrmorBuild.Arrmor>> finalPools = new HashMap<>();
            builders.forEach((slot, builder) -> finalPools.put(slot, builder.build()));
            return finalPools;
        });
    }

    // --- Spawning Logic ---
    public static void armor(LivingEntity livingEntity) {
        if (!(livingEntity instanceof Mob mob) || mob.level().isClientSide()) return;

        // Set the flag to trigger immediate first-tick application
        if (!mob.getPersistentData().contains(ModUtils.KeyWraps("active_armor_day_lock"))) {
            mob.getPersistentData().putBoolean(ModUtils.KeyWraps("needs_first_armor_apply"), true);
        }
    }

    // --- Ticking Logic ---
    public static void tickUpdateArmor(LivingEntity livingEntity) {
        if (!(livingEntity instanceof Mob mob) || !mob.isAlive() || mob.level().isClientSide()) return;

        boolean isFirstTick = mob.getPersistentData().getBoolean(ModUtils.KeyWraps("needs_first_armor_apply"));
        String timerKey = ModUtils.KeyWraps("armor_tick_timer");
        int currentTimer = mob.getPersistentData().getInt(timerKey);

        // Throttling: only evaluate once the timer reaches 100 ticks, unless it's the first tick
        if (!isFirstTick && currentTimer < 100) {
            mob.getPersistentData().putInt(timerKey, currentTimer + 1);
            return;
        }

        mob.getPersistentData().putInt(timerKey, 0);
        evaluateAndApplyArmor(mob, isFirstTick);
    }

    private static void evaluateAndApplyArmor(Mob mob, boolean isFirstTick) {
        boolean armorEnabled = ConfigData.isModeEnable("equip_enable") && ConfigData.isDayEnable("equip");
        long currentDay = AllSyncValue.Instance.day;
        String activeDayKey = ModUtils.KeyWraps("active_armor_day_lock");
        // -1 means no active lock: the mob was never processed, or it was reset after the feature
        // was disabled.
        long activeDay = mob.getPersistentData().contains(activeDayKey) ? mob.getPersistentData().getLong(activeDayKey) : -1L;

        if (armorEnabled) {
            // Re-rolling only when the stored day differs keeps a mob's armor fixed for the rest
            // of the day. The lock written below turns later evaluations that day into no-ops.
            if (isFirstTick || activeDay != currentDay) {
                // Use centralized cache to resolve weighted lists for current evaluation day
                Map<EquipmentSlot, SimpleWeightedRandomList<ArrmorBuild.Arrmor>> dayPools = getOrBuildCache(currentDay);
                RandomSource random = mob.getRandom();

                for (EquipmentSlot slot : ARMOR_SLOTS) {
                    // Skip the helmet slot for mobs marked with the dispenser key
                    if (slot == EquipmentSlot.HEAD && mob.getPersistentData().contains(ModUtils.KeyWraps("dispenser"))) {
                        continue;
                    }

                    // Restore bagged armor first; otherwise roll a new piece
                    if (!unpackArmorFromBag(mob, slot)) {
                        SimpleWeightedRandomList<ArrmorBuild.Arrmor> pool = dayPools.get(slot);
                        if (pool != null && !pool.isEmpty()) {
                            Optional<ArrmorBuild.Arrmor> configOptional = pool.getRandomValue(random);

                            if (configOptional.isPresent()) {
                                ArrmorBuild.Arrmor config = configOptional.get();

                                // allow mob tag filtering
                                if (config.tag != null && !config.tag.trim().isEmpty() && !config.tag.equals("{}")) {
                                    try {
                                        // The tag string is read here as an entity type tag id. A
                                        // string that cannot be parsed throws, and the catch
                                        // leaves this slot as it is.
                                        ResourceLocation tagLocation = ResourceLocation.parse(config.tag);
                                        TagKey<EntityType<?>> entityTypeTagKey = TagKey.create(Registries.ENTITY_TYPE, tagLocation);

                                        if (!mob.getType().is(entityTypeTagKey)) {
                                            // Mob not in the tag: clear the slot and restore original armor
                                            mob.setItemSlot(slot, ItemStack.EMPTY);
                                            clearCatastropheBagSingleSlot(mob, slot);
                                            restoreToOriginalArmorSingleSlot(mob, slot);
                                            continue;
                                        }
                                    } catch (Exception e) {
                                        continue; // Safely fail out for this slot on bad tags
                                    }
                                }

                                // Backup native vanilla if this is our absolute first application on this mob
                                backupOriginalArmor(mob, slot, isFirstTick);

                                // Strip current slot clean before applying the new piece
                                mob.setItemSlot(slot, ItemStack.EMPTY);
                                // Any bag entry still present, such as one that parsed to an empty
                                // stack, is discarded so it is not retried.
                                clearCatastropheBagSingleSlot(mob, slot);

                                // Listed enchantments are rolled inside the factory. When
                                // enchanted is set, they are rolled again below, with levels
                                // bounded by each enchantment's own range.
                                ItemStack stack = ArmorFactory.createArmor(config, random, mob.registryAccess());
                                if (!stack.isEmpty()) {
                                    // Extra random enchantments if config flag is enabled
                                    if (config.enchanted && config.enchantes != null && config.enchantes.length > 0) {
                                        applyRandomEnchantments(stack, config.enchantes, random, mob.registryAccess());
                                    }

                                    // Apply random wear
                                    if (stack.isDamageableItem()) {
                                        // Wear takes from 10% to under 60% of durability. With max
                                        // damage 200 and a draw of 0.5, damagePct is 0.35 and the
                                        // damage is 70.
                                        double damagePct = 0.1 + (random.nextDouble() * 0.5);
                                        int damageAmount = (int) (stack.getMaxDamage() * damagePct);
                                        // Ensure it doesn't break zero durability or exceed max limit
                                        stack.setDamageValue(Mth.clamp(damageAmount, 0, stack.getMaxDamage() - 1));
                                    }

                                    mob.setItemSlot(slot, stack);
                                    mob.setDropChance(slot, 0.085f);
                                }
                            } else {
                                // No weighted result rolled out: Restore vanilla pieces
                                clearCatastropheBagSingleSlot(mob, slot);
                                restoreToOriginalArmorSingleSlot(mob, slot);
                            }
                        } else {
                            // No matching pool for this day/slot config: Clean up catastrophes & restore natives
                            clearCatastropheBagSingleSlot(mob, slot);
                            restoreToOriginalArmorSingleSlot(mob, slot);
                        }
                    }
                }

                if (isFirstTick) {
                    mob.getPersistentData().remove(ModUtils.KeyWraps("needs_first_armor_apply"));
                }
                // Written after all slots, so the day counts as done even when the tag filter or a
                // bad tag skipped some slots.
                mob.getPersistentData().putLong(activeDayKey, currentDay);
            }
        } else {
            // Day's disabled: strip catastrophes, recover, and clean lock state
            if (activeDay != -1L) {
                // Runs once per disable, because the lock is then set to -1. A mob with no lock is
                // left alone, including its first-apply flag, which keeps bypassing the timer on
                // every call.
                for (EquipmentSlot slot : ARMOR_SLOTS) {
                    // Slots without a backup end up empty, including the helmet slot that is
                    // skipped for dispenser mobs.
                    mob.setItemSlot(slot, ItemStack.EMPTY);
                    clearCatastropheBagSingleSlot(mob, slot);
                    restoreToOriginalArmorSingleSlot(mob, slot);
                }
                if (isFirstTick) {
                    mob.getPersistentData().remove(ModUtils.KeyWraps("needs_first_armor_apply"));
                }
                mob.getPersistentData().putLong(activeDayKey, -1L);
            }
        }
    }

    // --- Bag Logic ---

    private static void stripAndPackSingleSlot(Mob mob, EquipmentSlot slot) {
        // Saves the slot's item under the per-slot bag key and empties the slot. An empty slot
        // leaves any existing bag entry unchanged.
        String bagKey = ModUtils.KeyWraps("catastrophe_armor_bag_" + slot.getName());
        ItemStack currentArmor = mob.getItemBySlot(slot);

        if (!currentArmor.isEmpty()) {
            CompoundTag armorTag = (CompoundTag) currentArmor.save(mob.registryAccess(), new CompoundTag());
            mob.getPersistentData().put(bagKey, armorTag);
            mob.setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    private static void clearCatastropheBagSingleSlot(Mob mob, EquipmentSlot slot) {
        String bagKey = ModUtils.KeyWraps("catastrophe_armor_bag_" + slot.getName());
        mob.getPersistentData().remove(bagKey);
    }

    /**
     * Returns true only when the bag holds an item that parses to a non-empty stack. Otherwise the
     * entry stays, and the caller rolls instead.
     */
    private static boolean unpackArmorFromBag(Mob mob, EquipmentSlot slot) {
        String bagKey = ModUtils.KeyWraps("catastrophe_armor_bag_" + slot.getName());

        if (mob.getPersistentData().contains(bagKey)) {
            CompoundTag armorTag = mob.getPersistentData().getCompound(bagKey);
            ItemStack savedArmor = ItemStack.parseOptional(mob.registryAccess(), armorTag);

            if (!savedArmor.isEmpty()) {
                mob.setItemSlot(slot, savedArmor);
                mob.getPersistentData().remove(bagKey);
                return true;
            }
        }
        return false;
    }

    // --- Native Backup / Restore Logic ---

    private static void backupOriginalArmor(Mob mob, EquipmentSlot slot, boolean isFirstTick) {
        // A backup is taken only on the first application and only once per slot. Later days keep
        // that first snapshot until a restore consumes it.
        String origKey = ModUtils.KeyWraps("original_native_armor_" + slot.getName());
        if (mob.getPersistentData().contains(origKey)) return;

        // Take the current state as the native item if this is our first application
        if (isFirstTick) {
            ItemStack nativeArmor = mob.getItemBySlot(slot);
            CompoundTag tag = new CompoundTag();
            // An empty slot is stored as an empty compound, which the restore step reads back as
            // ItemStack.EMPTY.
            if (!nativeArmor.isEmpty()) {
                tag = (CompoundTag) nativeArmor.save(mob.registryAccess(), tag);
            }
            mob.getPersistentData().put(origKey, tag);
        }
    }

    private static void restoreToOriginalArmorSingleSlot(Mob mob, EquipmentSlot slot) {
        String origKey = ModUtils.KeyWraps("original_native_armor_" + slot.getName());
        // Without a backup key, the slot is left as it is. With one, the backup is applied and
        // then removed, so a second restore does nothing.
        if (mob.getPersistentData().contains(origKey)) {
            CompoundTag tag = mob.getPersistentData().getCompound(origKey);
            ItemStack originalStack = tag.isEmpty() ? ItemStack.EMPTY : ItemStack.parseOptional(mob.registryAccess(), tag);

            mob.setItemSlot(slot, originalStack);
            mob.getPersistentData().remove(origKey);
        }
    }

    // --- Random Enchantment Application Helper ---

    private static void applyRandomEnchantments(ItemStack stack, ArrmorBuild.Enchante[] enchantes, RandomSource random, RegistryAccess registryAccess) {
        if (enchantes == null || enchantes.length == 0) return;

        // Shuffle a copy so enchantments are tried in random order
        List<ArrmorBuild.Enchante> pool = new ArrayList<>(Arrays.asList(enchantes));
        // Seeding a java.util.Random from the mob's RandomSource ties the shuffle to that source's
        // sequence. The config array itself keeps its order.
        Collections.shuffle(pool, new Random(random.nextLong()));

        for (ArrmorBuild.Enchante enchConfig : pool) {
            if (random.nextDouble() > enchConfig.chance) continue;

            Holder<Enchantment> enchantment = registryAccess.lookupOrThrow(Registries.ENCHANTMENT)
                    .get(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(enchConfig.id)))
                    .orElse(null);

            if (enchantment == null) continue;

            int minLvl = enchConfig.level.level;
            int maxLvl = enchConfig.level.maxLevel;

            // Bound by standard vanilla enchantment definitions
            minLvl = Mth.clamp(minLvl, enchantment.value().getMinLevel(), enchantment.value().getMaxLevel());
            maxLvl = Mth.clamp(maxLvl, minLvl, enchantment.value().getMaxLevel());

            // The draw is inclusive: minLvl 1 and maxLvl 3 give nextInt(3)+1, so 1, 2 or 3.
            int finalLevel = (minLvl >= maxLvl) ? minLvl : random.nextInt(maxLvl - minLvl + 1) + minLvl;

            // Only add enchantments compatible with those already on the stack
            if (EnchantmentHelper.isEnchantmentCompatible(stack.getEnchantments().keySet(), enchantment)) {
                stack.enchant(enchantment, finalLevel);
            }
        }
    }
}
