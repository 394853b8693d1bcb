/*
 * A brain behavior that, while the mob has no attack target, seeks out a configured block, walks
 * to it and breaks it. checkExtraStartConditions either reuses a TARGET_BLOCK_POS already in
 * memory or, at most once per scan interval, searches around the mob and stores the closest match.
 * Each tick renews that memory, walks while the block is more than 2.5 blocks from the eyes and
 * digs once in reach, showing crack stages until the computed break time passes. Breaking erases
 * the memory, which ends the run through canStillUse. stop clears the crack overlay and the memory
 * when a run ends for any reason.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 追踪方块并破坏 —— 没有攻击目标时，寻找附近配置中的方块（火把、灯笼等），走过去把它打掉。
 * The scan runs every follow_block_scan_interval seconds; the found block is kept in
 * TARGET_BLOCK_POS while the mob walks there and breaks it with the crack progress shown.
 */
public class FollowBreakBlockBehavior extends Behavior<Mob> {
    /**
     * Game time of this mob's last scan, kept in its persistent data, so each mob waits out its
     * own interval.
     */
    private static final String KEY_LAST_SCAN = ModUtils.KeyWraps("follow_block_last_scan");
    private final int searchRadius;
    private final double speed;
    /**
     * Ids are compared with ModUtils.getBlockID of a block, and air never counts as wanted.
     */
    private final Set<String> blockIds;
    private int breakTicks;
    private int breakNeeded;

    public FollowBreakBlockBehavior(int searchRadius, double speed, String[] blockIds) {
        // TARGET_BLOCK_POS only has to be registered, while ATTACK_TARGET must be absent, so
        // getting a target prevents this behavior from starting.
        super(Map.of(ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), MemoryStatus.REGISTERED,
                MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT), 400);
        this.searchRadius = searchRadius;
        this.speed = speed;
        this.blockIds = Set.copyOf(java.util.Arrays.asList(blockIds));
    }

    private boolean isWanted(BlockState state) {
        return !state.isAir() && blockIds.contains(ModUtils.getBlockID(state.getBlock()));
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // The mode switch off, riding, or either of the other block-target memories prevents a
        // start.
        if (!ConfigData.isModeEnable("break_target_block") || mob.isPassenger()
                || mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())
                || mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) return false;
        // A target already remembered starts the run without waiting for the scan interval.
        if (mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())) return true;
        // The interval is configured in seconds; for example 5 gives 100 ticks.
        long interval = ConfigData.commonConfigData.follow_block_scan_interval * 20L;
        if (level.getGameTime() - mob.getPersistentData().getLong(KEY_LAST_SCAN) < interval) return false;
        // The time is stamped before searching, so a scan that finds nothing also waits a full
        // interval.
        mob.getPersistentData().putLong(KEY_LAST_SCAN, level.getGameTime());
        // The search reaches searchRadius blocks horizontally and 4 vertically around the mob and
        // returns the closest match.
        Optional<BlockPos> found = BlockPos.findClosestMatch(mob.blockPosition(), searchRadius, 4,
                pos -> isWanted(level.getBlockState(pos)));
        // The 200-tick expiry lets a found target lapse if no run uses it.
        found.ifPresent(pos -> mob.getBrain().setMemoryWithExpiry(ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), pos.immutable(), 200L));
        return found.isPresent();
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // The run ends when the memory is gone or the block there is no longer a wanted one, for
        // example after something else has broken it.
        return mob.getBrain().getMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                .map(pos -> isWanted(level.getBlockState(pos))).orElse(false);
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        breakTicks = 0;
        // -1 marks the break time as not yet computed; it is worked out on the first tick in
        // reach, with the tool then held.
        breakNeeded = -1;
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        BlockPos pos = mob.getBrain().getMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()).orElse(null);
        if (pos == null) return;
        // Renewing the expiry each tick keeps the target remembered for as long as the walk or dig
        // lasts.
        mob.getBrain().setMemoryWithExpiry(ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), pos, 200L);
        mob.getLookControl().setLookAt(Vec3.atCenterOf(pos));
        // Out of reach (more than 2.5 blocks from the eyes) the mob walks; in reach it digs.
        if (mob.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 6.25) {
            // A new path is requested only when the previous one has finished, so the walk is not
            // restarted every tick.
            if (mob.getNavigation().isDone()) mob.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, speed);
            return;
        }
        mob.getNavigation().stop();
        BlockState state = level.getBlockState(pos);
        if (breakNeeded < 0) breakNeeded = BlockBreakHelper.computeTickToBreak(mob, pos, state, mob.getMainHandItem());
        if (++breakTicks % 5 == 0) mob.swing(InteractionHand.MAIN_HAND);
        // Crack stage is breakTicks × 10 / breakNeeded, capped at 9; for example 20 of 40 ticks
        // gives stage 5. Math.max(1, …) avoids dividing by zero when breakNeeded is 0.
        level.destroyBlockProgress(mob.getId(), pos, Math.min(9, breakTicks * 10 / Math.max(1, breakNeeded)));
        if (breakTicks >= breakNeeded) {
            level.destroyBlockProgress(mob.getId(), pos, -1);
            // The block is destroyed without its normal drops; loot is then dropped by the helper
            // using the held item.
            level.destroyBlock(pos, false, mob);
            BlockBreakHelper.dropBlockLoot(level, mob, pos, state, mob.getMainHandItem());
            mob.getBrain().eraseMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS.get());
        }
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        // The crack overlay is cleared if the run is cut short before the block breaks.
        mob.getBrain().getMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                .ifPresent(pos -> level.destroyBlockProgress(mob.getId(), pos, -1));
        mob.getBrain().eraseMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS.get());
    }
}
