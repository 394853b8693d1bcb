// Stand-in for Minecraft 1.21.1: the vanilla blocks the mod names (and the flat world's).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    /**
     * Marked to take random ticks, but as a plain Block its randomTick does nothing; the game's
     * grass spreads to nearby dirt.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().strength(0.6F).randomTicks()));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of().strength(0.6F)));
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().strength(0.3F)));
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).lightLevel(10).requiresCorrectToolForDrops()));
    public static final Block BLACKSTONE = register("blackstone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of().strength(0.5F).lightLevel(3).requiresCorrectToolForDrops()));
    public static final Block BONE_BLOCK = register("bone_block", new Block(BlockBehaviour.Properties.of().strength(2.0F).requiresCorrectToolForDrops()));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(BlockBehaviour.Properties.of().strength(30.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block DRAGON_EGG = register("dragon_egg", new Block(BlockBehaviour.Properties.of().strength(3.0F, 9.0F).lightLevel(1)));
    /**
     * The game's ice is slippery and melts near bright block light on random ticks; this stub's
     * ice takes no random ticks and sets no lower friction.
     */
    public static final Block ICE = register("ice", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block SNOW = register("snow", new SnowLayerBlock(BlockBehaviour.Properties.of().strength(0.1F).replaceable()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(BlockBehaviour.Properties.of().strength(0.2F)));
    /**
     * Cactus and the berry bush below take random ticks but, as plain Blocks, never grow, unlike
     * the game's.
     */
    public static final Block CACTUS = register("cactus", new Block(BlockBehaviour.Properties.of().strength(0.4F).randomTicks()));
    public static final Block COBWEB = register("cobweb", new Block(BlockBehaviour.Properties.of().noCollission().strength(4.0F)));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(BlockBehaviour.Properties.of().noCollission().randomTicks()));
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of().noCollission().instabreak().lightLevel(15).replaceable()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(BlockBehaviour.Properties.of().noCollission().instabreak().lightLevel(10).replaceable()));
    /**
     * Gives light 15 at all times; the game's campfire gives it only while lit, and the soul
     * campfire gives its 10 the same way.
     */
    public static final Block CAMPFIRE = register("campfire", new Block(BlockBehaviour.Properties.of().strength(2.0F).lightLevel(15)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(BlockBehaviour.Properties.of().strength(2.0F).lightLevel(10)));
    /**
     * A plain Block here, so an instanceof AbstractCauldronBlock check gives false, while the
     * game's powder snow cauldron is one.
     */
    public static final Block POWDER_SNOW_CAULDRON = register("powder_snow_cauldron", new Block(BlockBehaviour.Properties.of().strength(2.0F)));
    public static final Block WATER = register("water", new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER, BlockBehaviour.Properties.of().liquid().strength(100.0F)));
    public static final Block LAVA = register("lava", new LiquidBlock(net.minecraft.world.level.material.Fluids.LAVA, BlockBehaviour.Properties.of().liquid().strength(100.0F).lightLevel(15)));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Block TRAPPED_CHEST = register("trapped_chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Block TNT = register("tnt", new Block(BlockBehaviour.Properties.of().instabreak()));
    public static final Block TORCH = register("torch", new Block(BlockBehaviour.Properties.of().noCollission().instabreak().lightLevel(14)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().strength(2.0F, 3.0F)));
    public static final Block OAK_LOG = register("oak_log", new Block(BlockBehaviour.Properties.of().strength(2.0F)));
    public static final Block GLOWSTONE = register("glowstone", new Block(BlockBehaviour.Properties.of().strength(0.3F).lightLevel(15)));

    public static final Block LANTERN = register("lantern", new Block(BlockBehaviour.Properties.of().strength(3.5F).lightLevel(15)));
    public static final Block SOUL_TORCH = register("soul_torch", new Block(BlockBehaviour.Properties.of().noCollission().instabreak().lightLevel(10)));
    public static final Block DISPENSER = register("dispenser", new Block(BlockBehaviour.Properties.of().strength(3.5F).requiresCorrectToolForDrops()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(BlockBehaviour.Properties.of().strength(0.8F)));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, name, block);
    }
}
