/*
 * Shared static helpers for the mod. They cover key naming, logging under the mod id, chat
 * broadcast, and shared random sources. They also turn registry ids into items, enchantments,
 * attributes and entity types and back. Lookups by string accept ids that may not parse and return
 * null, air or an empty list instead of throwing.
 */
package com.solsanor.utils;

import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.tacz.guns.api.item.IGun;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

/**
 * Shared helpers: keys, logging, randoms and registry lookups by id.
 */
public class ModUtils {
    /**
     * Namespace used for registrations, keys and the logger name.
     */
    public static final String MODID = "solsanor";
    private static final Logger LOGGER = LoggerFactory.getLogger(MODID);
    /**
     * Shared general-purpose random; safeRandom is the one meant for other threads.
     */
    public static final Random random = new Random();
    /**
     * Safe to use from the async spawner and terrain threads.
     */
    public static final RandomSource safeRandom = RandomSource.createThreadSafe();

    /**
     * The mod's key for a name, e.g. "solsanor_gigantic"; valid as NBT key and as registry path.
     */
    public static String KeyWraps(String key) {
        // "dispenser" becomes "solsanor_dispenser".
        return MODID + "_" + key;
    }

    /**
     * Asks the mod loader whether a mod with that id is present.
     */
    public static boolean isloadMod(String modId) {
        return ModList.get().isLoaded(modId);
    }

    public static void log(String msg, Object... args) {
        LOGGER.info(msg, args);
    }

    public static void debug(String msg, Object... args) {
        LOGGER.debug(msg, args);
    }

    public static void error(String msg, Object... args) {
        LOGGER.error(msg, args);
    }

    public static void broadcast(MinecraftServer server, Component message) {
        // A null server, e.g. before it has started, sends nothing.
        if (server != null)
            server.getPlayerList().broadcastSystemMessage(message, false);
    }

    /**
     * Air when the id is unknown.
     */
    public static Item getItem(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(id));
    }

    public static String getItemID(Item item) {
        // The id as "namespace:path", e.g. "minecraft:bow".
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    public static String getBlockID(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).toString();
    }

    public static String getEntityTypeID(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
    }

    public static Holder<Enchantment> getEnchantment(String id, RegistryAccess registryAccess) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null) return null;
        // Enchantments come from the given registry access, not the built-in registries, so a
        // level's or server's access must be passed. An unparsable id, missing registry or unknown
        // enchantment all give null.
        return registryAccess.registry(Registries.ENCHANTMENT)
                .flatMap(registry -> registry.getHolder(location)).<Holder<Enchantment>>map(h -> h).orElse(null);
    }

    /**
     * An attribute by id, e.g. "minecraft:generic.max_health"; null when unknown.
     */
    public static Holder<Attribute> getAttribute(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null) return null;
        // The map widens the registry's holder type to Holder<Attribute>.
        return BuiltInRegistries.ATTRIBUTE.getHolder(location).<Holder<Attribute>>map(h -> h).orElse(null);
    }

    /**
     * Sets the base value; entities without the attribute are left alone.
     */
    public static void setAttributeValue(LivingEntity entity, Holder<Attribute> attribute, double value) {
        // getAttribute gives null when the entity lacks the attribute, hence the check.
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null)
            instance.setBaseValue(value);
    }

    /**
     * The entity types an id names: "#ns:tag" (a tag), "ns:CATEGORY" (every type of that namespace
     * in a MobCategory, e.g. "minecraft:MONSTER") or an entity id. Empty when nothing matches.
     */
    public static List<EntityType<?>> getEntitiesSmart(String id) {
        // "#minecraft:skeletons" strips the hash and lists the tag's members; an unknown tag gives
        // an empty list.
        if (id.startsWith("#")) {
            ResourceLocation tag = ResourceLocation.tryParse(id.substring(1));
            if (tag == null) return List.of();
            List<EntityType<?>> types = new java.util.ArrayList<>();
            BuiltInRegistries.ENTITY_TYPE.getTagOrEmpty(TagKey.create(Registries.ENTITY_TYPE, tag)).forEach(h -> types.add(h.value()));
            return types;
        }
        // With no colon the namespace defaults to "minecraft" and the whole id is the path, so
        // "MONSTER" alone means "minecraft:MONSTER".
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? ResourceLocation.DEFAULT_NAMESPACE : id.substring(0, colon);
        String path = id.substring(colon + 1);
        for (MobCategory category : MobCategory.values()) {
            // Case-sensitive against the enum names, so "minecraft:monster" is not a category and
            // falls through to the id lookup.
            if (category.name().equals(path)) {
                return BuiltInRegistries.ENTITY_TYPE.entrySet().stream()
                        .filter(e -> e.getKey().location().getNamespace().equals(namespace) && e.getValue().getCategory() == category)
                        .<EntityType<?>>map(e -> e.getValue()).toList();
            }
        }
        // Last case is a plain id: "zombie" parses as "minecraft:zombie"; an unregistered id gives
        // an empty list.
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location != null && BuiltInRegistries.ENTITY_TYPE.containsKey(location)
                ? List.of(BuiltInRegistries.ENTITY_TYPE.get(location)) : List.of();
    }

    /**
     * e.g. "minecraft:overworld".
     */
    public static String getDimensionKeyName(Level level) {
        return level.dimension().location().toString();
    }

    /**
     * False without TaCZ.
     */
    public static boolean isGunItem(ItemStack stack) {
        // The TaCZ check comes first, so the IGun call is reached only when that mod is loaded.
        return isloadMod("tacz") && stack != null && IGun.getIGunOrNull(stack) != null;
    }
}
