// Stand-in for Minecraft 1.21.1: a random spot near a mob to wander to (ten tries at a free cell standing on a
// solid block, within the horizontal and vertical ranges).
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    public static Vec3 getPos(PathfinderMob mob, int radius, int verticalRange) {
        RandomSource random = mob.getRandom();
        for (int i = 0; i < 10; i++) {
            BlockPos pos = mob.blockPosition().offset(random.nextInt(2 * radius + 1) - radius, random.nextInt(2 * verticalRange + 1) - verticalRange,
                    random.nextInt(2 * radius + 1) - radius);
            if (!mob.level().getBlockState(pos).blocksMotion() && !mob.level().getBlockState(pos.above()).blocksMotion()
                    && mob.level().getBlockState(pos.below()).blocksMotion())
                return Vec3.atBottomCenterOf(pos);
        }
        return null;
    }
}
