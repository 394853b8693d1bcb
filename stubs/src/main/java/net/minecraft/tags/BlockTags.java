// Stand-in for Minecraft 1.21.1: the block tags the mod names, bound to the stand-in's blocks (the game's data would).
package net.minecraft.tags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockTags {
    /**
     * Each tag holds only the blocks listed here, and LEAVES, SAPLINGS, WOOL_CARPETS, BEDS and the
     * netherite and diamond tags hold none, unlike the game, which fills tags from its data.
     * INCORRECT_FOR_GOLD_TOOL is the wooden tag's own key, where the game has a separate
     * incorrect_for_gold_tool tag.
     */
    public static final TagKey<Block> LEAVES = create("leaves"), LOGS = create("logs", Blocks.OAK_LOG), SAPLINGS = create("saplings"),
            SAND = create("sand", Blocks.SAND), DIRT = create("dirt", Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.COARSE_DIRT),
            BASE_STONE_OVERWORLD = create("base_stone_overworld", Blocks.STONE, Blocks.DEEPSLATE),
            WOOL = create("wool", Blocks.WHITE_WOOL), WOOL_CARPETS = create("wool_carpets"), BEDS = create("beds"),
            MINEABLE_WITH_PICKAXE = create("mineable/pickaxe", Blocks.STONE, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.DEEPSLATE,
                    Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN, Blocks.BLACKSTONE, Blocks.GILDED_BLACKSTONE, Blocks.MAGMA_BLOCK, Blocks.BONE_BLOCK,
                    Blocks.ANCIENT_DEBRIS, Blocks.GOLD_ORE, Blocks.NETHER_GOLD_ORE, Blocks.NETHER_QUARTZ_ORE, Blocks.ICE),
            MINEABLE_WITH_AXE = create("mineable/axe", Blocks.OAK_PLANKS, Blocks.OAK_LOG, Blocks.CHEST, Blocks.TRAPPED_CHEST, Blocks.CAMPFIRE, Blocks.SOUL_CAMPFIRE),
            MINEABLE_WITH_SHOVEL = create("mineable/shovel", Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.COARSE_DIRT, Blocks.GRAVEL, Blocks.SAND,
                    Blocks.SNOW, Blocks.SNOW_BLOCK),
            INCORRECT_FOR_NETHERITE_TOOL = create("incorrect_for_netherite_tool"), INCORRECT_FOR_DIAMOND_TOOL = create("incorrect_for_diamond_tool"),
            INCORRECT_FOR_IRON_TOOL = create("incorrect_for_iron_tool", Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN, Blocks.ANCIENT_DEBRIS),
            INCORRECT_FOR_STONE_TOOL = create("incorrect_for_stone_tool", Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN, Blocks.ANCIENT_DEBRIS, Blocks.GOLD_ORE),
            INCORRECT_FOR_WOODEN_TOOL = create("incorrect_for_wooden_tool", Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN, Blocks.ANCIENT_DEBRIS, Blocks.GOLD_ORE),
            INCORRECT_FOR_GOLD_TOOL = INCORRECT_FOR_WOODEN_TOOL;

    private static TagKey<Block> create(String name, Block... blocks) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        for (Block block : blocks)
            BuiltInRegistries.BLOCK.bindTag(tag, block.builtInRegistryHolder());
        return tag;
    }
}
