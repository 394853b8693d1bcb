// Stand-in for Minecraft 1.21.1: the axe.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

/**
 * Lacks Minecraft's log stripping and copper scraping.
 */
public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_AXE, properties);
    }
}
