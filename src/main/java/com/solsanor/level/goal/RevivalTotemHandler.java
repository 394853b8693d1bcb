/*
 * Zombies can come back from death by spending a totem held in their virtual inventory, and new
 * zombies get their starting inventory here. tryRevive takes one totem and writes the revival
 * state into the zombie's persistent data. tickRevival must then run every server tick: it raises
 * the zombie one block over REVIVAL_DURATION ticks, sends particles, and clears the state when the
 * revival ends. isReviving and shouldImmuneDamage read the same state, so callers can block
 * environmental damage while the zombie is partly in the ground. initZombieInventory fills a
 * zombie's inventory once with totems, blocks, gear that may be enchanted, and an optional TACZ
 * gun with ammo, then saves it.
 */
package com.solsanor.level.goal;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.helper.SimpleWeightListHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.utils.ModUtils;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.gun.FireMode;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class RevivalTotemHandler
{
    /**
     * Keys in the zombie's persistent data. A state of 1 means reviving. A state of 0, or no state
     * at all, means not reviving.
     */
    private static final String REVIVAL_STATE_KEY = ModUtils.KeyWraps("revival_state");
    private static final String REVIVAL_TICKS_KEY = ModUtils.KeyWraps("revival_ticks");
    private static final String REVIVAL_TOTAL_KEY = ModUtils.KeyWraps("revival_total");
    private static final String REVIVAL_START_Y_KEY = ModUtils.KeyWraps("revival_start_y");
    /**
     * Length of a revival in ticks. 80 ticks is four seconds at the normal 20 ticks per second.
     */
    public static final int REVIVAL_DURATION = 80;
    /**
     * Compared against nextFloat, which returns a value in [0, 1). A roll of 0.35 or lower passes,
     * so a revival happens about 35% of the time.
     */
    public static final double REVIVAL_CHANCE = 0.35;

    /**
     * Returns true only when the roll passes and a totem was removed. The roll comes before the
     * inventory lookup, so a failed roll never uses up a totem.
     */
    public static boolean tryRevive(Zombie zombie)
    {
        if (zombie.level().isClientSide) return false;
        if (zombie.getRandom().nextFloat() > REVIVAL_CHANCE) return false;
        
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(zombie);
        // A null inventory and a missing totem both mean no revival.
        if (inv == null || !inv.hasItem(Items.TOTEM_OF_UNDYING, 1)) return false;
        inv.removeItem(Items.TOTEM_OF_UNDYING, 1);
        startRevival(zombie);
        return true;
    }

    /**
     * Sets up the tick counter and start height that tickRevival reads, then restores half health
     * and plays the totem effect and sound.
     */
    private static void startRevival(Zombie zombie)
    {
        CompoundTag data = zombie.getPersistentData();
        data.putInt(REVIVAL_STATE_KEY, 1);
        data.putInt(REVIVAL_TICKS_KEY, 0);
        data.putInt(REVIVAL_TOTAL_KEY, REVIVAL_DURATION);
        // The start height is the one after the one-block drop below, and tickRevival raises the
        // zombie from there back to where it died.
        data.putDouble(REVIVAL_START_Y_KEY, zombie.getY() - 1.0);
        // For a zombie with 20 max health, this sets health to 10.
        zombie.setHealth(zombie.getMaxHealth() * 0.5f);
        zombie.removeAllEffects();
        // Entity event 35 plays the totem activation effect
        zombie.level().broadcastEntityEvent(zombie, (byte)35);
        zombie.level().playSound(null, 
                zombie.getX(), zombie.getY(), zombie.getZ(), 
                SoundEvents.TOTEM_USE, 
                SoundSource.HOSTILE, 
                1.0f, 0.8f);
        // Velocity is cleared before the drop so leftover momentum does not move the zombie away
        // from the spot it sinks into.
        zombie.setDeltaMovement(Vec3.ZERO);
        zombie.setPos(zombie.getX(), zombie.getY() - 1.0, zombie.getZ());
    }

    /**
     * Linear rise. At tick 40 of 80, progress is 0.5 and targetY is startY + 0.5. At tick 80,
     * targetY is startY + 1.0, which is the height where the zombie died.
     */
    public static void tickRevival(Zombie zombie)
    {
        if (zombie.level().isClientSide) return;
        CompoundTag data = zombie.getPersistentData();
        int state = data.getInt(REVIVAL_STATE_KEY);
        // Any zombie not in state 1 returns here, so this can be called every tick for every
        // zombie.
        if (state != 1) return;
        int ticks = data.getInt(REVIVAL_TICKS_KEY);
        int total = data.getInt(REVIVAL_TOTAL_KEY);
        double startY = data.getDouble(REVIVAL_START_Y_KEY);
        // The incremented count is stored at once, so the next call continues from this tick.
        ticks++;
        data.putInt(REVIVAL_TICKS_KEY, ticks);
        float progress = (float)ticks / total;
        double targetY = startY + 1.0 * progress;
        zombie.setDeltaMovement(Vec3.ZERO);
        zombie.setPos(zombie.getX(), targetY, zombie.getZ());
        // Stopping navigation keeps the AI from pathing the zombie away while its position is
        // forced each tick.
        zombie.getNavigation().stop();
        zombie.setDeltaMovement(Vec3.ZERO);
        if (zombie.level() instanceof ServerLevel serverLevel) 
        {
            // The block below is looked up after the position update, so it matches the zombie's
            // current raised height.
            BlockPos belowPos = zombie.blockPosition().below();
            BlockState belowState = serverLevel.getBlockState(belowPos);
            // Runs on ticks 3, 6, … 78, giving 26 particle bursts over an 80-tick revival.
            if (ticks % 3 == 0) 
            {
                if (!belowState.isAir()) 
                {
                    serverLevel.sendParticles(
                            new BlockParticleOption(ParticleTypes.BLOCK, belowState),
                            zombie.getX(), zombie.getY() + 0.1, zombie.getZ(),
                            8, 0.3, 0.1, 0.3, 0.1
                    );
                }
                // While the zombie is sunk, the block at its feet can be solid ground. Its
                // particles then spread around the body.
                BlockPos feetPos = zombie.blockPosition();
                BlockState feetState = serverLevel.getBlockState(feetPos);
                if (!feetState.isAir() && !feetState.getBlock().equals(Blocks.AIR)) 
                {
                    serverLevel.sendParticles(
                            new BlockParticleOption(ParticleTypes.BLOCK, feetState),
                            zombie.getX() + 0.5, zombie.getY() + 0.5, zombie.getZ() + 0.5,
                            4, 0.4, 0.5, 0.4, 0.05
                    );
                }
                serverLevel.sendParticles(
                        ParticleTypes.SMOKE,
                        zombie.getX(), zombie.getY() + 0.5, zombie.getZ(),
                        3, 0.3, 0.2, 0.3, 0.02
                );
            }
        }
        // Once the count reaches the total, the state goes back to 0 and the other keys are
        // removed. From then on isReviving returns false and later ticks return early.
        if (ticks >= total) 
        {
            data.putInt(REVIVAL_STATE_KEY, 0);
            data.remove(REVIVAL_TICKS_KEY);
            data.remove(REVIVAL_TOTAL_KEY);
            data.remove(REVIVAL_START_Y_KEY);
            zombie.level().playSound(null, 
                    zombie.getX(), zombie.getY(), zombie.getZ(), 
                    SoundEvents.ZOMBIE_VILLAGER_CURE, 
                    SoundSource.HOSTILE, 
                    0.7f, 0.6f);
            if (zombie.level() instanceof ServerLevel serverLevel) 
            {
                serverLevel.sendParticles(
                        ParticleTypes.POOF,
                        zombie.getX(), zombie.getY() + 0.5, zombie.getZ(),
                        15, 0.5, 0.5, 0.5, 0.1
                );
            }
        }
    }

    public static boolean isReviving(Zombie zombie)
    {
        return zombie.getPersistentData().getInt(REVIVAL_STATE_KEY) == 1;
    }

    /**
     * Cancels only the five listed environmental damage types, and only while reviving. Damage
     * from all other sources, such as attacks, still applies.
     */
    public static boolean shouldImmuneDamage(Zombie zombie, DamageSource source)
    {
        if (!isReviving(zombie)) return false;
        if (source.is(DamageTypes.IN_WALL)) return true;
        if (source.is(DamageTypes.DROWN)) return true;
        if (source.is(DamageTypes.LAVA)) return true;
        if (source.is(DamageTypes.STARVE)) return true;
        if (source.is(DamageTypes.FALL)) return true;
        return false;
    }

    /**
     * Runs at most once per zombie. If an inventory already exists, this returns before adding
     * anything.
     */
    public static void initZombieInventory(Zombie zombie)
    {
        if (zombie.level().isClientSide) return;
        if (ZombieVirtualInventory.hasInventory(zombie))
        {
            return;
        }
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(zombie);
        if (inv == null) return;
        RandomSource rng = zombie.getRandom();

        // nextInt(3) returns 0 to 2, so the zombie gets 1 to 3 totems. It also gets 256 to 319
        // cobblestone.
        inv.addItem(new ItemStack(Items.TOTEM_OF_UNDYING, 1 + rng.nextInt(3)));
        inv.addItem(new ItemStack(Blocks.COBBLESTONE, 256 + rng.nextInt(64)));
        // Each of the three tiers has the same chance. The sword is always added, and it is
        // enchanted 45% of the time.
        Item sword = switch (rng.nextInt(3))
        {
            case 0 -> Items.IRON_SWORD;
            case 1 -> Items.DIAMOND_SWORD;
            default -> Items.NETHERITE_SWORD;
        };
        inv.addItem(createEnchantedItem(new ItemStack(sword, 1), rng, 0.45f, zombie.registryAccess()));
        // Each optional item has its own independent roll. Here the axe is added 80% of the time.
        if (rng.nextFloat() < 0.8f)
        {
            Item axe = switch (rng.nextInt(3))
            {
                case 0 -> Items.IRON_AXE;
                case 1 -> Items.DIAMOND_AXE;
                default -> Items.NETHERITE_AXE;
            };
            inv.addItem(createEnchantedItem(new ItemStack(axe, 1), rng, 0.45f, zombie.registryAccess()));
        }
        if (rng.nextFloat() < 0.7f)
        {
            Item ranged = switch (rng.nextInt(3))
            {
                case 0 -> Items.BOW;
                case 1 -> Items.CROSSBOW;
                default -> Items.TRIDENT;
            };
            inv.addItem(createEnchantedItem(new ItemStack(ranged, 1), rng, 0.45f, zombie.registryAccess()));
            // Arrows, 32 to 63 of them, go only with a bow or crossbow, because the trident needs
            // none.
            if (ranged != Items.TRIDENT)
            {
                inv.addItem(new ItemStack(Items.ARROW, 32 + rng.nextInt(32)));
            }
        }
        if (rng.nextFloat() < 0.5f)
        {
            inv.addItem(createEnchantedItem(new ItemStack(Items.SHIELD, 1), rng, 0.3f, zombie.registryAccess()));
        }
        // Like the sword, the pickaxe is always added, in one of three equally likely tiers.
        Item pickaxe = switch (rng.nextInt(3))
        {
            case 0 -> Items.IRON_PICKAXE;
            case 1 -> Items.DIAMOND_PICKAXE;
            default -> Items.NETHERITE_PICKAXE;
        };
        inv.addItem(createEnchantedItem(new ItemStack(pickaxe, 1), rng, 0.45f, zombie.registryAccess()));
        if (rng.nextFloat() < 0.4f)
        {
            inv.addItem(new ItemStack(Items.TNT, 1 + rng.nextInt(3)));
        }
        if (rng.nextFloat() < 0.3f)
        {
            inv.addItem(new ItemStack(Items.ENDER_PEARL, 1 + rng.nextInt(2)));
        }
        if (rng.nextFloat() < 0.3f)
        {
            inv.addItem(createEnchantedItem(new ItemStack(Items.FISHING_ROD, 1), rng, 0.3f, zombie.registryAccess()));
        }
        if (rng.nextFloat() < 0.2f)
        {
            inv.addItem(new ItemStack(Items.DISPENSER, 1));
        }
        if (rng.nextFloat() < 0.5f)
        {
            inv.addItem(new ItemStack(Items.GOLDEN_APPLE, 1 + rng.nextInt(2)));
        }
        if (rng.nextFloat() < 0.3f)
        {
            inv.addItem(new ItemStack(Items.SPLASH_POTION, 1 + rng.nextInt(2)));
        }
        // The gun branch needs the TACZ mod loaded and both config checks to pass. Otherwise the
        // zombie gets no gun.
        if (ModUtils.isloadMod("tacz") && ConfigData.CheckProbabilityFloat("spawn_tacz_zombie") && ConfigData.isDayEnable("spawn_tacz"))
        {
            SimpleWeightedRandomList<CommonBuild.TaczData> taczPool = SimpleWeightListHelper.getTaczItems();
            Optional<CommonBuild.TaczData> optionalData = taczPool.getRandomValue(rng);
            if (optionalData.isPresent())
            {
                CommonBuild.TaczData taczData = optionalData.get();
                // These two are the shared base items. The gun id set on the stack below decides
                // which gun the stack is.
                Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tacz", "modern_kinetic_ammo"));
                Item gunMainItem = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tacz", "modern_kinetic_gun"));
                if (gunMainItem != null && ammoItem != null)
                {
                    ResourceLocation gunId = ResourceLocation.parse(taczData.id);
                    ItemStack gunStack = new ItemStack(gunMainItem);
                    IGun iGun = IGun.getIGunOrNull(gunStack);
                    if (iGun != null)
                    {
                        iGun.setGunId(gunStack, gunId);
                        iGun.setFireMode(gunStack, resolveFireMode(gunId, taczData.FireMode));
                        // The gun starts with an empty magazine and no round in the barrel.
                        iGun.setCurrentAmmoCount(gunStack, 0);
                        iGun.setBulletInBarrel(gunStack, false);
                        // The ammo id comes from the gun's index data. If the gun id is not
                        // indexed, no ammo is added, but the gun is still given.
                        ResourceLocation ammoId = TimelessAPI.getCommonGunIndex(gunId)
                                .map(index -> index.getGunData().getAmmoId())
                                .orElse(null);
                        if (ammoId != null)
                        {
                            // The stack is built with a count of 1 and tagged with the ammo id
                            // before being raised to 256.
                            ItemStack templateAmmo = AmmoItemBuilder.create().setCount(1).setId(ammoId).build();
                            CustomData.update(DataComponents.CUSTOM_DATA, templateAmmo, tag -> tag.putString("AmmoId", ammoId.toString()));
                            templateAmmo.setCount(256);
                            inv.addItem(templateAmmo);
                        }
                        // Marks the gun stack as one given to this zombie by this handler.
                        CustomData.update(DataComponents.CUSTOM_DATA, gunStack, tag -> tag.putBoolean("tacz_zombie_item", true));
                        inv.addItem(gunStack);
                        // The same stack is also put in the zombie's main hand.
                        zombie.setItemInHand(InteractionHand.MAIN_HAND, gunStack);
                    }
                }
            }
        }

        // Writes the inventory to NBT, then flushes the save if the inventory is marked dirty.
        inv.saveToNBT();
        inv.flushSaveIfDirty();
    }

    /**
     * valueOf needs the exact name of an enum constant, and it is case-sensitive. A name that does
     * not match, or one that gives UNKNOWN, falls through to the gun's own data. There the first
     * mode in the set that is not UNKNOWN wins. If every mode is UNKNOWN, the result is UNKNOWN.
     * If there is no index or the set is empty, the result is AUTO.
     */
    private static FireMode resolveFireMode(ResourceLocation gunId, String configFireMode)
    {
        if (configFireMode != null)
        {
            try
            {
                FireMode parsed = FireMode.valueOf(configFireMode);
                if (parsed != FireMode.UNKNOWN)
                {
                    return parsed;
                }
            }
            catch (IllegalArgumentException ignored)
            {
            }
        }

        return TimelessAPI.getCommonGunIndex(gunId)
                .map(index -> index.getGunData().getFireModeSet())
                .filter(modes -> modes != null && !modes.isEmpty())
                .map(modes -> {
                    for (FireMode mode : modes)
                    {
                        if (mode != FireMode.UNKNOWN)
                        {
                            return mode;
                        }
                    }
                    return FireMode.UNKNOWN;
                })
                .orElse(FireMode.AUTO);
    }

    /**
     * With probability chance, enchants the stack at level 5 to 30, since nextInt(26) returns 0 to
     * 25. Otherwise it returns the stack it was given, unchanged.
     */
    private static ItemStack createEnchantedItem(ItemStack stack, RandomSource rng, float chance, RegistryAccess registryAccess)
    {
        if (rng.nextFloat() < chance)
        {
            int enchantLevel = 5 + rng.nextInt(26);
            return EnchantmentHelper.enchantItem(rng, stack, enchantLevel, registryAccess, Optional.empty());
        }
        return stack;
    }
}
