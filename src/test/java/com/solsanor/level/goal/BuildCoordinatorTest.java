package com.solsanor.level.goal;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** Job 19's path building: one zombie leads the building in a region, and its claim expires. */
class BuildCoordinatorTest {
    @Test
    void anotherZombiesReleaseLeavesTheLeadersClaimToExpire() {
        UUID leader = UUID.randomUUID(), dying = UUID.randomUUID(), late = UUID.randomUUID();
        BlockPos pos = new BlockPos(9000, 64, 9000);
        assertTrue(BuildCoordinator.tryBecomeLeader(leader, pos, 0));
        BuildCoordinator.releaseLeadership(dying, pos); // a zombie that never led there dies
        assertTrue(BuildCoordinator.isLeader(leader, pos));
        assertFalse(BuildCoordinator.tryBecomeLeader(late, pos, 50));
        assertTrue(BuildCoordinator.tryBecomeLeader(late, pos, 200), "the idle leader's claim expired");
    }
}
