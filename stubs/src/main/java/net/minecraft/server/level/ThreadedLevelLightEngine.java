// Stand-in for Minecraft 1.21.1: the server's light engine (the stand-in reads light from the height map and the
// blocks when asked, so there is nothing to recompute).
package net.minecraft.server.level;

import net.minecraft.core.SectionPos;

public class ThreadedLevelLightEngine {
    public void updateSectionStatus(SectionPos pos, boolean isEmpty) {
    }

    public void checkBlock(net.minecraft.core.BlockPos pos) {
    }
}
