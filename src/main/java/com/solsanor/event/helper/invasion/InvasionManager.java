/*
 * Keeps started invasions running and drives their waves from the server tick. startInvasionTask
 * builds a task, spawns its first wave at once and stores the task in TASKS only if waves remain;
 * after that, every post server tick calls tick on each stored task and drops those that report
 * they are done. A wave picks surface points around the player and spawns the configured mobs
 * there, each equipped, buffed, tagged and aimed at the player. Spawned mobs go into the task's
 * alive list, which carries over between waves and is the count held against maxEntity. TASKS is
 * private and is changed only by startInvasionTask and onServerTick.
 */
package com.solsanor.event.helper.invasion;

import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.tools.ExpressionEvaluatorTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Running invasions. A task spawns its first wave at once and each next wave when the last one is
 * down or WAVE_INTERVAL ticks have passed; it ends after its last wave or when its player leaves.
 */
public class InvasionManager {
    public static final String INVASION_TAG = "solsanor_invasion";
    /**
     * At 20 ticks per second, 600 ticks is 30 seconds, the longest wait between waves while mobs
     * of the last wave are still alive.
     */
    private static final int WAVE_INTERVAL = 600;
    private static final List<InvasionTask> TASKS = new ArrayList<>();

    static {
        // The listener is registered when the class is first loaded, which happens at the latest
        // on the first startInvasionTask call.
        NeoForge.EVENT_BUS.addListener(InvasionManager::onServerTick);
    }

    public static void startInvasionTask(ServerPlayer player, InvasionBuild.InvasionSettings settings, int waves) {
        InvasionTask task = new InvasionTask(player, settings, waves);
        // spawnWave uses up one wave, so with waves = 1 the task is finished here and never stored
        // or ticked.
        task.spawnWave();
        if (task.wavesLeft > 0) TASKS.add(task);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // removeIf calls tick on every task, and a true result removes that task from the list.
        TASKS.removeIf(InvasionTask::tick);
    }

    /**
     * A value in the range, both ends inclusive.
     */
    static int roll(RandomSource random, InvasionBuild.Range range) {
        // Example: min 2, max 5 gives nextInt(4), that is 0 to 3, so the result is 2 to 5. When
        // max is not above min, including an inverted range, the result is always min.
        return range.max > range.min ? range.min + random.nextInt(range.max - range.min + 1) : range.min;
    }

    private static class InvasionTask {
        private final ServerPlayer player;
        private final InvasionBuild.InvasionSettings settings;
        /**
         * Mobs of this task still alive; survivors of earlier waves stay in it, so they count
         * against maxEntity in later waves.
         */
        private final List<Mob> alive = new ArrayList<>();
        private int wavesLeft;
        /**
         * Ticks since the last wave; spawnWave sets it back to 0.
         */
        private int timer;

        InvasionTask(ServerPlayer player, InvasionBuild.InvasionSettings settings, int waves) {
            this.player = player;
            this.settings = settings;
            this.wavesLeft = waves;
        }

        /**
         * True when the task is over.
         */
        boolean tick() {
            // The task ends when the player is gone or dead; mobs it already spawned are not
            // removed here.
            if (player.isRemoved() || !player.isAlive()) return true;
            // Dead or removed mobs are pruned before the wave check, so a wave that was just
            // cleared lets the next one spawn on this same tick.
            alive.removeIf(mob -> !mob.isAlive() || mob.isRemoved());
            // ++timer runs before the || check, so the timer advances every tick. Example: a wave
            // at tick 0 whose mobs all die by tick 200 brings the next wave at tick 200; if they
            // live on, it comes at tick 600.
            if (++timer >= WAVE_INTERVAL || alive.isEmpty()) spawnWave();
            // When spawnWave has just used the last wave, the task ends on the same tick, so mobs
            // of the final wave are no longer tracked.
            return wavesLeft <= 0;
        }

        /**
         * Picks pos_max points pos_range blocks around the player on the surface; each entity
         * setting passing its probability spawns max_count mobs at those points, while the
         * invasion has fewer than maxEntity alive.
         */
        void spawnWave() {
            timer = 0;
            wavesLeft--;
            ServerLevel level = player.serverLevel();
            RandomSource random = level.random;
            List<BlockPos> points = new ArrayList<>();
            for (int i = 0; i < Math.max(1, settings.pos_max); i++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                int dist = roll(random, settings.pos_range);
                int x = Mth.floor(player.getX() + Math.cos(angle) * dist);
                int z = Mth.floor(player.getZ() + Math.sin(angle) * dist);
                // The Y value comes from the heightmap that ignores leaves, so points land on top
                // of solid ground rather than on tree canopies.
                points.add(new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z));
            }
            for (InvasionBuild.EntitySetting setting : settings.entitySetting) {
                // Each entity setting rolls its probability once per wave, not once per mob.
                if (random.nextFloat() >= setting.probability) continue;
                int count = roll(random, setting.max_count);
                // The cap is checked before each spawn and counts survivors of earlier waves.
                // Example: maxEntity 10 with 7 alive allows at most 3 more in this wave.
                for (int i = 0; i < count && alive.size() < settings.maxEntity; i++) {
                    // Each mob takes a random point from the list. A failed spawn returns null and
                    // is not counted, but it still uses one of the count attempts.
                    Mob mob = spawnMob(level, setting, points.get(random.nextInt(points.size())));
                    if (mob != null) alive.add(mob);
                }
            }
        }

        private Mob spawnMob(ServerLevel level, InvasionBuild.EntitySetting setting, BlockPos pos) {
            RandomSource random = level.random;
            ResourceLocation id = ResourceLocation.tryParse(setting.id);
            // An id that cannot be parsed, an unknown entity type or a type that is not a Mob all
            // give null, and nothing is spawned.
            if (id == null || !(BuiltInRegistries.ENTITY_TYPE.getOptional(id).map(t -> t.create(level)).orElse(null) instanceof Mob mob)) {
                return null;
            }
            // The mob is placed at the centre of the block with a random yaw.
            mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            // Finalized without FinalizeSpawnEvent, whose handler would give a zombie day armour
            // over the configured one below.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
            if (setting.tag != null && !setting.tag.isEmpty()) {
                try {
                    // The mob's current data is saved, the configured tag is merged on top and the
                    // result is loaded back, so only the keys named in the tag change.
                    mob.load(mob.saveWithoutId(new CompoundTag()).merge(TagParser.parseTag(setting.tag)));
                } catch (Exception e) {
                    ModUtils.error("Invalid NBT in invasion entity {}: {}", setting.id, setting.tag);
                }
            }
            for (InvasionBuild.EffectSetting effect : setting.effectSetting) {
                if (random.nextFloat() >= effect.probability) continue;
                ResourceLocation effectId = ResourceLocation.tryParse(effect.ef_id);
                if (effectId == null) continue;
                // Effect ids not found in the registry are skipped. Duration and amplifier are
                // each rolled from their ranges, and show_ef controls whether the effect particles
                // show.
                BuiltInRegistries.MOB_EFFECT.getHolder(effectId).ifPresent(holder -> mob.addEffect(new MobEffectInstance(
                        holder, roll(random, effect.leftTime), roll(random, effect.level), false, effect.show_ef)));
            }
            for (InvasionBuild.ArrmorSetting armor : setting.arrmorSetting) {
                // The slot is matched by its EquipmentSlot name, for example "head" or "mainhand";
                // a name that matches no slot skips the entry.
                EquipmentSlot slot = Arrays.stream(EquipmentSlot.values()).filter(v -> v.getName().equals(armor.slot)).findFirst().orElse(null);
                if (slot == null || random.nextFloat() >= armor.probability) continue;
                ItemStack stack = new ItemStack(ModUtils.getItem(armor.arrmor_id));
                if (stack.isEmpty()) continue;
                if (armor.tag != null && !armor.tag.isEmpty()) {
                    try {
                        // The parsed tag is stored as the stack's custom data component.
                        CustomData.set(DataComponents.CUSTOM_DATA, stack, TagParser.parseTag(armor.tag));
                    } catch (Exception e) {
                        ModUtils.error("Invalid NBT in invasion armour {}: {}", armor.arrmor_id, armor.tag);
                    }
                }
                // durability is what is left of the item's durability.
                if (stack.isDamageableItem()) {
                    // Example: max damage 240 and durability 100 give damage 140, leaving 100. A
                    // durability of 0 or less is clamped to damage 239, so the item always keeps
                    // at least 1; a durability above 240 gives damage 0.
                    stack.setDamageValue(Mth.clamp(stack.getMaxDamage() - armor.durability, 0, stack.getMaxDamage() - 1));
                }
                mob.setItemSlot(slot, stack);
                mob.setDropChance(slot, armor.on_drop ? 2.0F : 0.0F);
            }
            ExpressionEvaluatorTool eval = new ExpressionEvaluatorTool();
            eval.setVariable("day", AllSyncValue.Instance.day);
            for (InvasionBuild.AttributeSetting attribute : setting.attributeSetting) {
                Holder<Attribute> holder = ModUtils.getAttribute(attribute.id);
                // Attributes the mob type does not have are skipped.
                if (holder == null || mob.getAttribute(holder) == null) continue;
                try {
                    ModUtils.setAttributeValue(mob, holder, eval.evaluate(attribute.evl.toLowerCase(Locale.ROOT)));
                } catch (Exception e) {
                    ModUtils.error("Invalid formula in invasion attribute {}: {}", attribute.id, attribute.evl);
                }
            }
            // Health is filled after the attributes are set, so a raised max health starts full.
            mob.setHealth(mob.getMaxHealth());
            mob.setTarget(player);
            mob.setPersistenceRequired();
            mob.addTag("prevent_replacement");
            mob.addTag(INVASION_TAG);
            // The mob and its passengers are added together; if the level refuses them, null is
            // returned and the mob is not tracked.
            return level.tryAddFreshEntityWithPassengers(mob) ? mob : null;
        }
    }
}
