// Stand-in for Minecraft 1.21.1: the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item TNT = block(Blocks.TNT);
    public static final Item TORCH = block(Blocks.TORCH);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item GLOWSTONE = block(Blocks.GLOWSTONE);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item GRAVEL = block(Blocks.GRAVEL);
    public static final Item OBSIDIAN = block(Blocks.OBSIDIAN);
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new Item(new Item.Properties()));
    public static final Item CROSSBOW = register("crossbow", new Item(new Item.Properties()));
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item(new Item.Properties()));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties()));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new Item(new Item.Properties()));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(new Item.Properties()));
    public static final Item EGG = register("egg", new Item(new Item.Properties()));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties()));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties()));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item FISHING_ROD = register("fishing_rod", new Item(new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties()));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties()));
    public static final Item GOLDEN_AXE = register("golden_axe", new Item(new Item.Properties()));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", new Item(new Item.Properties()));
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item(new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new Item(new Item.Properties()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties()));
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties()));
    public static final Item LINGERING_POTION = register("lingering_potion", new Item(new Item.Properties()));
    public static final Item MINECART = register("minecart", new Item(new Item.Properties()));
    public static final Item NETHERITE_AXE = register("netherite_axe", new Item(new Item.Properties()));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item(new Item.Properties()));
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new Item(new Item.Properties()));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item(new Item.Properties()));
    public static final Item POTION = register("potion", new Item(new Item.Properties()));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item SNOWBALL = register("snowball", new Item(new Item.Properties()));
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new Item(new Item.Properties()));
    public static final Item SPLASH_POTION = register("splash_potion", new Item(new Item.Properties()));
    public static final Item STONE_AXE = register("stone_axe", new Item(new Item.Properties()));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new Item(new Item.Properties()));
    public static final Item STONE_SHOVEL = register("stone_shovel", new Item(new Item.Properties()));
    public static final Item STONE_SWORD = register("stone_sword", new Item(new Item.Properties()));
    public static final Item TIPPED_ARROW = register("tipped_arrow", new Item(new Item.Properties()));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties()));
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties()));
    public static final Item WOODEN_AXE = register("wooden_axe", new Item(new Item.Properties()));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new Item(new Item.Properties()));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", new Item(new Item.Properties()));
    public static final Item WOODEN_SWORD = register("wooden_sword", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item IRON_HELMET = register("iron_helmet", new Item(new Item.Properties()));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(new Item.Properties()));
    public static final Item IRON_LEGGINGS = register("iron_leggings", new Item(new Item.Properties()));
    public static final Item IRON_BOOTS = register("iron_boots", new Item(new Item.Properties()));

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, name, item);
    }
}
