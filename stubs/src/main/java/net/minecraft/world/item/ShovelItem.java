// Stand-in for Minecraft 1.21.1: the shovel.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

/**
 * Lacks Minecraft's path flattening and campfire dousing.
 */
public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_SHOVEL, properties);
    }
}
