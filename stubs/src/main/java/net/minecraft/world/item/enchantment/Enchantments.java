// Stand-in for Minecraft 1.21.1: the vanilla enchantments the mod names (registered with their exclusive tags).
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Enchantments {
    private static final TagKey<Enchantment> ARMOR_EXCLUSIVE = TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("exclusive_set/armor"));
    private static final Predicate<ItemStack> ARMOR = stack -> stack.getItem() instanceof ArmorItem;

    public static final ResourceKey<Enchantment> PROTECTION = register("protection", 4, ARMOR, ARMOR_EXCLUSIVE);
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = register("fire_protection", 4, ARMOR, ARMOR_EXCLUSIVE);
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = register("blast_protection", 4, ARMOR, ARMOR_EXCLUSIVE);
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = register("projectile_protection", 4, ARMOR, ARMOR_EXCLUSIVE);
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = register("aqua_affinity", 1,
            stack -> stack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == EquipmentSlot.HEAD, null);
    /**
     * The game allows only mining-enchantable tools; this accepts any damageable non-armor item,
     * swords included.
     */
    public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", 5,
            stack -> stack.isDamageableItem() && !(stack.getItem() instanceof ArmorItem), null);
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", 3, ItemStack::isDamageableItem, null);
    public static final ResourceKey<Enchantment> LOYALTY = register("loyalty", 3, stack -> stack.is(Items.TRIDENT), null);

    /**
     * The game only declares these keys and loads enchantments from data into a dynamic registry;
     * this stub builds and registers them.
     */
    private static ResourceKey<Enchantment> register(String name, int maxLevel, Predicate<ItemStack> supported, TagKey<Enchantment> exclusive) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
        var holder = Registry.registerForHolder(BuiltInRegistries.ENCHANTMENT, key.location(), new Enchantment(maxLevel, supported, exclusive));
        if (exclusive != null)
            BuiltInRegistries.ENCHANTMENT.bindTag(exclusive, holder);
        return key;
    }
}
