/*
 * Makes a mob dig through blocks between itself and its attack target when it cannot walk there.
 * Start checks decide when digging is allowed: a pickaxe or digging tool, no competing block
 * memories, no working path builder, a failed walk check and a claim from the action arbiter.
 * start picks one block, by a ray toward the target, then an obstacle in front, then a remembered
 * block, and stores it as ATTACK_TARGET_BLOCK_POS. tick walks into reach, counts mining ticks,
 * shows crack progress and breaks the block. Per-mob progress lives in the mob's persistent data,
 * while static lock maps keyed by block position are shared by every instance.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.NotNull;

public class BreakBlockBehavior extends Behavior<Mob> {
    /**
     * These keys live in the mob's persistent data tag, so counters set by one tick are read back
     * on the next and survive stop and a later start on the same block.
     */
    private static final String KEY_BREAKING_TICK = ModUtils.KeyWraps("bb_breaking_tick");
    private static final String KEY_PREV_PROGRESS = ModUtils.KeyWraps("bb_prev_progress");
    private static final String KEY_BREAKING_POS = ModUtils.KeyWraps("bb_breaking_pos");
    private static final String KEY_PATH_CHECK_CD = ModUtils.KeyWraps("bb_path_check_cd");

    /**
     * Compared against the squared distance from the mob's block position to the target block,
     * 6.25: a block 2 across and 1 up gives 4+1=5 and is mined, while one 3 across gives 9 and
     * makes the mob walk first.
     */
    private static final double BREAK_REACH = 2.5;

    // Shared across all mobs so two mobs don't mine the same block at once
    private static final Map<BlockPos, UUID> MINING_LOCKS = new ConcurrentHashMap<>();
    /**
     * Holds the game time when each lock was last refreshed; tick refreshes it every tick, so a
     * lock older than LOCK_TIMEOUT ticks counts as abandoned.
     */
    private static final Map<BlockPos, Long> LOCK_TIMES = new ConcurrentHashMap<>();
    private static final long LOCK_TIMEOUT = 200;

    /**
     * Fixed at 3.0 and used only by the raycast, which accepts hits whose squared distance from
     * the mob is at most 9.
     */
    private final double reachDistance;
    private final double maxDistanceFromTarget;
    private final boolean toolOnly;
    private final boolean properToolOnly;
    private final boolean properToolRequired;
    private final boolean requireLineOfSight;
    private final Collection<String> blacklistedBlocks;
    /**
     * Copied here and copied again each time it is handed out, so every mob gets its own stack.
     */
    private final ItemStack allocationTool;

    public BreakBlockBehavior(double maxDistanceFromTarget, boolean toolOnly, boolean properToolOnly, boolean properToolRequired, ItemStack allocationTool, boolean requireLineOfSight, Collection<String> blacklistedBlocks) {
        // Both memories only need to be registered, not present; 2400 is the run duration in ticks
        // passed to Behavior.
        super(Map.of(
                MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED,
                ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), MemoryStatus.REGISTERED
        ), 2400);
        this.reachDistance = 3.0;
        // Stored squared to match distanceToSqr; 0 means the 64-block default (4096), and 16 would
        // give 256.
        this.maxDistanceFromTarget = maxDistanceFromTarget == 0 ? 64 * 64 : maxDistanceFromTarget * maxDistanceFromTarget;
        this.toolOnly = toolOnly;
        this.properToolOnly = properToolOnly;
        this.properToolRequired = properToolRequired;
        this.requireLineOfSight = requireLineOfSight;
        this.blacklistedBlocks = blacklistedBlocks != null ? blacklistedBlocks : Collections.emptySet();
        this.allocationTool = allocationTool != null ? allocationTool.copy() : ItemStack.EMPTY;
    }

    private int getBreakingTick(Mob mob) {
        return mob.getPersistentData().getInt(KEY_BREAKING_TICK);
    }

    private void setBreakingTick(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_BREAKING_TICK, val);
    }

    private int getPrevProgress(Mob mob) {
        // -1 when the key is absent, so the first progress stage computed (0 or more) always
        // differs and is sent to the level.
        return mob.getPersistentData().contains(KEY_PREV_PROGRESS) ? mob.getPersistentData().getInt(KEY_PREV_PROGRESS) : -1;
    }

    private void setPrevProgress(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_PREV_PROGRESS, val);
    }

    /**
     * Chooses the hand with the higher destroy speed against this state, with ties going to the
     * main hand. For example, main 1.0 and offhand 6.0 returns the offhand. If neither is above
     * zero, it returns the main hand unless that hand is empty.
     */
    private ItemStack getToolStack(Mob mob, BlockState state) {
        ItemStack mainHand = mob.getMainHandItem();
        ItemStack offhand = mob.getOffhandItem();
        float mainSpeed = mainHand.isEmpty() ? 0 : mainHand.getDestroySpeed(state);
        float offSpeed = offhand.isEmpty() ? 0 : offhand.getDestroySpeed(state);
        if (mainSpeed >= offSpeed && mainSpeed > 0) return mainHand;
        if (offSpeed > 0) return offhand;
        return mainHand.isEmpty() ? offhand : mainHand;
    }

    private int getPathCheckCooldown(Mob mob) {
        return mob.getPersistentData().getInt(KEY_PATH_CHECK_CD);
    }

    private void setPathCheckCooldown(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_PATH_CHECK_CD, val);
    }

    /**
     * Returns false at once for a missing, dead or creative-mode target, so those cases never
     * count as reachable. A target within 3 blocks (9 squared) and 1.5 blocks of height is
     * reachable without pathfinding.
     */
    private boolean canWalkToTargetOrNear(ServerLevel level, Mob mob) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (target instanceof ServerPlayer sp && sp.isCreative()) {
            return false;
        }
        double distSqr = mob.distanceToSqr(target);
        if (distSqr <= 9.0 && Math.abs(mob.getY() - target.getY()) <= 1.5) {
            return true;
        }
        // Pathfinding is throttled: while the 40-tick cooldown runs, each call only counts it down
        // and reports unreachable.
        int cd = getPathCheckCooldown(mob);
        if (cd > 0) {
            setPathCheckCooldown(mob, cd - 1);
            return false;
        }
        setPathCheckCooldown(mob, 40);
        // The cooldown is already reset, so a target beyond 20 blocks (400 squared) is reported
        // unreachable without building a path.
        if (distSqr > 400.0) {
            return false;
        }
        // Accuracy 1 lets the path end within one block of the target; only a path that canReach
        // counts.
        Path path = mob.getNavigation().createPath(target, 1);
        return path != null && path.canReach();
    }

    /**
     * A lock held by another mob blocks only while its time is within LOCK_TIMEOUT. A stale lock,
     * or one with no recorded time, is removed here as a side effect, so the caller may take the
     * block at once.
     */
    private boolean isBlockLockedByOthers(ServerLevel level, BlockPos pos, Mob mob) {
        UUID locker = MINING_LOCKS.get(pos);
        if (locker == null || locker.equals(mob.getUUID())) {
            return false;
        }
        Long lockTime = LOCK_TIMES.get(pos);
        if (lockTime != null && (level.getGameTime() - lockTime) <= LOCK_TIMEOUT) {
            return true;
        }
        MINING_LOCKS.remove(pos);
        LOCK_TIMES.remove(pos);
        return false;
    }

    private void lockBlock(Mob mob, BlockPos pos, long gameTime) {
        // Keys are stored as immutable copies so a caller that reuses a mutable position cannot
        // change a map key afterwards.
        BlockPos immutable = pos.immutable();
        MINING_LOCKS.put(immutable, mob.getUUID());
        LOCK_TIMES.put(immutable, gameTime);
    }

    private void unlockBlock(Mob mob, BlockPos pos) {
        if (pos == null) return;
        // The lock entry and its time are removed only if this mob holds it, so another mob's lock
        // on the same block stays.
        if (MINING_LOCKS.remove(pos, mob.getUUID())) LOCK_TIMES.remove(pos);
    }

    /**
     * Removes each lock older than LOCK_TIMEOUT. For example, a lock taken at 1000 is removed at
     * 1201 (201 > 200), but at 1200 it still holds, matching the <= test in isBlockLockedByOthers.
     */
    private void cleanupExpiredLocks(long gameTime) {
        LOCK_TIMES.entrySet().removeIf(entry -> {
            if (gameTime - entry.getValue() > LOCK_TIMEOUT) {
                MINING_LOCKS.remove(entry.getKey());
                return true;
            }
            return false;
        });
    }

    /**
     * Drops every lock owned by the mob, then removes each time entry whose lock is now gone or
     * still belongs to it, keeping the two maps in step.
     */
    public static void clearLocksForMob(Mob mob) {
        UUID id = mob.getUUID();
        MINING_LOCKS.entrySet().removeIf(entry -> entry.getValue().equals(id));
        LOCK_TIMES.entrySet().removeIf(entry -> MINING_LOCKS.get(entry.getKey()) == null || MINING_LOCKS.get(entry.getKey()).equals(id));
    }

    @Override
    protected boolean checkExtraStartConditions(@NotNull ServerLevel level, Mob mob) {
        Brain<?> brain = mob.getBrain();
        boolean holdsPickaxeInMain = mob.getMainHandItem().getItem() instanceof PickaxeItem;
        boolean holdsPickaxeInOff = mob.getOffhandItem().getItem() instanceof PickaxeItem;
        boolean holdsPickaxeAnywhere = holdsPickaxeInMain || holdsPickaxeInOff;
        // Without a held pickaxe the behavior starts only if a block target memory already exists,
        // and it then moves the first pickaxe from the virtual inventory into the main hand.
        if (!holdsPickaxeAnywhere) {
            if (!brain.hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) {
                return false;
            }
            ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
            if (inv != null) {
                ItemStack tool = inv.findFirst(s -> s.getItem() instanceof PickaxeItem);
                if (!tool.isEmpty()) {
                    inv.swapToHand(InteractionHand.MAIN_HAND, tool.getItem());
                }
            }
        }
        // Checked after the swap above, so a pickaxe just moved into the hand satisfies the tool
        // requirement.
        if (toolOnly) {
            boolean holdsTool = mob.getMainHandItem().getItem() instanceof DiggerItem ||
                    mob.getOffhandItem().getItem() instanceof DiggerItem;
            if (!holdsTool) {
                return false;
            }
        }
        // Either of these block memories makes this behavior stand aside.
        if (brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
                brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }
        // A path-building behavior registered for this mob takes priority while it reports
        // working.
        PathBuildingBehavior pathBuild = GoalTracker.BEHAVIORS.get(mob.getUUID());
        if (pathBuild != null && pathBuild.isWorking(mob)) {
            return false;
        }
        // A reachable target means no digging is needed, so remembered blocks are forgotten.
        if (canWalkToTargetOrNear(level, mob)) {
            BlockBreakHelper.getRememberedTargets(mob).clear();
            return false;
        }
        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.BREAK)) {
            return false;
        }
        LivingEntity target = brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        List<BlockPos> rememberedTargets = BlockBreakHelper.getRememberedTargets(mob);
        // With no usable target, the mob can still start, to clear remembered blocks, if it is
        // stuck, has some remembered and is not riding anything.
        if (target == null || !target.isAlive() || (target instanceof ServerPlayer player && player.isCreative())) {
            if (BlockBreakHelper.isStuckFast(mob) && !rememberedTargets.isEmpty() && !mob.isPassenger()) {
                return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.BREAK);
            }
            return false;
        }
        // With a live target, a stuck mob starts when within maxDistanceFromTarget, or failing
        // that when it still has remembered blocks; in both cases the arbiter claim decides the
        // result.
        boolean stuck = BlockBreakHelper.isStuckFast(mob);
        boolean inDistance = mob.distanceToSqr(target) < this.maxDistanceFromTarget;
        if (stuck && inDistance && !mob.isPassenger()) {
            return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.BREAK);
        }
        if (stuck && !rememberedTargets.isEmpty() && !mob.isPassenger()) {
            return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.BREAK);
        }
        return false;
    }

    @Override
    protected boolean canStillUse(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        // Losing the arbiter claim ends the run and clears the crack overlay, lock and counters
        // for the current block.
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BREAK)) {
            clearCurrentTarget(level, mob, mob.getBrain().getMemory(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()).orElse(null));
            return false;
        }
        Brain<?> brain = mob.getBrain();
        // Here the run ends without clearing anything; stop still removes the overlay and lock.
        if (brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
                brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }
        LivingEntity target = brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // An invalid target or a walkable path clears both the current block and the remembered
        // list, so the next start begins fresh.
        if (target == null || !target.isAlive() || (target instanceof ServerPlayer sp && sp.isCreative())) {
            clearCurrentTarget(level, mob, brain.getMemory(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()).orElse(null));
            BlockBreakHelper.getRememberedTargets(mob).clear();
            return false;
        }
        if (canWalkToTargetOrNear(level, mob)) {
            clearCurrentTarget(level, mob, brain.getMemory(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()).orElse(null));
            BlockBreakHelper.getRememberedTargets(mob).clear();
            return false;
        }
        Optional<BlockPos> targetPosOpt = brain.getMemory(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get());
        if (targetPosOpt.isEmpty()) {
            return false;
        }
        BlockPos pos = targetPosOpt.get();
        // The run continues while the chosen block still exists, even during a tick spent walking
        // toward it.
        return !level.getBlockState(pos).isAir();
    }

    @Override
    protected void start(@NotNull ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.BREAK);
        // The allocation tool goes into the first empty hand, main before off. A drop chance of -1
        // means it is never dropped on death. If both hands are full, nothing is given.
        if (!allocationTool.isEmpty()) {
            if (mob.getMainHandItem().isEmpty()) {
                mob.setItemSlot(EquipmentSlot.MAINHAND, allocationTool.copy());
                mob.setDropChance(EquipmentSlot.MAINHAND, -1f);
            } else if (mob.getOffhandItem().isEmpty()) {
                mob.setItemSlot(EquipmentSlot.OFFHAND, allocationTool.copy());
                mob.setDropChance(EquipmentSlot.OFFHAND, -1f);
            }
        }
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // Target order: a block crossing the line toward the target, then a blocking block in
        // front, then, only when stuck, the first remembered block that is not air and not locked
        // by another mob.
        BlockPos targetPos = findTargetBlockByRaycast(level, mob, target);
        if (targetPos == null) {
            targetPos = findBlockingBlockInFront(level, mob);
        }
        if (targetPos == null && BlockBreakHelper.isStuckFast(mob)) {
            List<BlockPos> remembered = BlockBreakHelper.getRememberedTargets(mob);
            for (BlockPos pos : remembered) {
                if (!level.getBlockState(pos).isAir() && !isBlockLockedByOthers(level, pos, mob)) {
                    targetPos = pos;
                    break;
                }
            }
        }
        if (targetPos != null) {
            mob.setAggressive(true);
            // The memory expires after 200 ticks, but tick refreshes it each tick, so it lapses
            // only when ticking stops.
            mob.getBrain().setMemoryWithExpiry(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), targetPos, 200L);
            lockBlock(mob, targetPos, level.getGameTime());
            // Counters reset only when the block differs from the one saved in persistent data, so
            // resuming the same block keeps its progress.
            long savedPos = mob.getPersistentData().getLong(KEY_BREAKING_POS);
            long currentPos = targetPos.asLong();
            if (savedPos != currentPos) {
                setBreakingTick(mob, 0);
                setPrevProgress(mob, -1);
                mob.getPersistentData().putLong(KEY_BREAKING_POS, currentPos);
            }
        }
    }

    @Override
    protected void tick(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        // Expired remembered blocks and stale locks are purged every tick before the target is
        // read.
        BlockBreakHelper.cleanupExpiredRememberedTargets(mob);
        cleanupExpiredLocks(level.getGameTime());
        Optional<BlockPos> targetPosOpt = mob.getBrain().getMemory(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get());
        if (targetPosOpt.isEmpty()) {
            return;
        }
        BlockPos pos = targetPosOpt.get();
        BlockState blockState = level.getBlockState(pos);
        // A block already gone (broken by anything) ends work on it and resets the counters.
        if (blockState.isAir()) {
            clearCurrentTarget(level, mob, pos);
            return;
        }
        // Refreshing the memory and the lock each tick keeps the block reserved against other
        // mobs.
        mob.getBrain().setMemoryWithExpiry(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), pos, 200L);
        lockBlock(mob, pos, level.getGameTime());
        double distSqr = mob.blockPosition().distSqr(pos);
        if (distSqr > (BREAK_REACH * BREAK_REACH)) {
            // A new path is requested only when navigation is idle or heading elsewhere, so the
            // route is not restarted every tick while walking.
            if (mob.getNavigation().isDone() || mob.getNavigation().getTargetPos() == null || !mob.getNavigation().getTargetPos().equals(pos)) {
                mob.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 1.0);
            }
            return;
        }
        // With properToolOnly off, mining always proceeds; with it on, canBreakBlock must allow
        // it, otherwise the tick does nothing.
        if (!properToolOnly || canBreakBlock(level, mob, pos, blockState)) {
            int breakingTick = getBreakingTick(mob) + 1;
            setBreakingTick(mob, breakingTick);
            mob.getLookControl().setLookAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            int tickToBreak = BlockBreakHelper.computeTickToBreak(mob, pos, blockState, getToolStack(mob, blockState));
            // Progress stage 0–10: with tickToBreak 60 and breakingTick 30, 30/60*10 gives stage
            // 5.
            int progress = (int) ((float) breakingTick / tickToBreak * 10.0F);
            // The crack stage is sent to the level only when it changes, keyed by this mob's id.
            if (progress != getPrevProgress(mob)) {
                setPrevProgress(mob, progress);
                level.destroyBlockProgress(mob.getId(), pos, progress);
            }
            // The arm swings every 6 mining ticks and the hit sound plays every 4, at (volume+1)/8
            // and half pitch.
            if (breakingTick % 6 == 0) {
                mob.swing(InteractionHand.MAIN_HAND);
            }
            if (breakingTick % 4 == 0) {
                SoundType soundType = blockState.getSoundType(level, pos, mob);
                level.playSound(null, pos, soundType.getHitSound(), SoundSource.BLOCKS, (soundType.getVolume() + 1F) / 8F, soundType.getPitch() * 0.5F);
            }
            if (breakingTick >= tickToBreak) {
                // destroyBlock is told not to drop items; drops come from spawnAfterBreak and the
                // helper, using the tool chosen for this state.
                if (level.destroyBlock(pos, false, mob)) {
                    ItemStack tool = getToolStack(mob, blockState);
                    blockState.spawnAfterBreak(level, pos, tool, false);
                    BlockBreakHelper.dropBlockLoot(level, mob, pos, blockState, tool);
                }
                // The target is cleared whether or not destruction succeeded, so the next start
                // must pick a block again.
                clearCurrentTarget(level, mob, pos);
            }
        }
    }

    @Override
    protected void stop(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        // Unlike clearCurrentTarget, stop keeps the breaking tick and saved position, so a later
        // start on the same block resumes its progress.
        ActionArbiter.release(mob, ActionArbiter.Driver.BREAK);
        mob.getBrain().getMemory(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()).ifPresent(pos -> {
            level.destroyBlockProgress(mob.getId(), pos, -1);
            unlockBlock(mob, pos);
        });
        mob.setAggressive(false);
        mob.getBrain().eraseMemory(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get());
    }

    /**
     * Full reset: removing the saved position makes the next start treat any block as new and zero
     * the counters.
     */
    private void clearCurrentTarget(ServerLevel level, Mob mob, BlockPos pos) {
        if (pos != null) {
            level.destroyBlockProgress(mob.getId(), pos, -1);
            unlockBlock(mob, pos);
        }
        mob.getBrain().eraseMemory(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get());
        setBreakingTick(mob, 0);
        setPrevProgress(mob, -1);
        mob.getPersistentData().remove(KEY_BREAKING_POS);
    }

    /**
     * Casts one ray per block of mob height, from mob height i+0.5 toward the target's eye raised
     * by i. For example, a height of 1.95 rounds up to 2 rays, at 0.5 and 1.5. The first hit that
     * passes the checks is remembered and returned.
     */
    private BlockPos findTargetBlockByRaycast(ServerLevel level, Mob mob, LivingEntity target) {
        if (target == null) return null;
        int mobHeight = Mth.ceil(mob.getBbHeight());
        for (int i = 0; i < mobHeight; i++) {
            BlockHitResult hit = level.clip(new ClipContext(
                    mob.position().add(0, i + 0.5, 0),
                    target.getEyePosition().add(0, i, 0),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    mob));
            // A hit counts only within reach; block entities, unbreakable blocks (destroy speed
            // -1), blacklisted blocks and blocks locked by others are skipped, and the next ray is
            // tried.
            if (hit.getType() != HitResult.Type.MISS && hit.getBlockPos().getY() <= 320) {
                if (mob.distanceToSqr(hit.getLocation()) <= reachDistance * reachDistance) {
                    BlockState state = level.getBlockState(hit.getBlockPos());
                    if (!state.hasBlockEntity() && state.getDestroySpeed(level, hit.getBlockPos()) != -1.0f && !isBlockBlacklisted(state) && !isBlockLockedByOthers(level, hit.getBlockPos(), mob)) {
                        BlockPos pos = hit.getBlockPos().immutable();
                        BlockBreakHelper.rememberTarget(mob, pos);
                        return pos;
                    }
                }
            }
        }
        return null;
    }

    private BlockPos findBlockingBlockInFront(ServerLevel level, Mob mob) {
        // The mob height is truncated here rather than rounded up, so 1.95 passes 1 to the helper,
        // and the search distance is 2.
        BlockPos obstacle = BlockBreakHelper.findFrontObstacle(level, mob, 2, (int) mob.getBbHeight());
        if (obstacle == null) return null;
        BlockState state = level.getBlockState(obstacle);
        if (!state.hasBlockEntity() && state.getDestroySpeed(level, obstacle) != -1.0f && !isBlockBlacklisted(state) && !isBlockLockedByOthers(level, obstacle, mob)) {
            BlockPos immutable = obstacle.immutable();
            BlockBreakHelper.rememberTarget(mob, immutable);
            return immutable;
        }
        return null;
    }

    private boolean canBreakBlock(ServerLevel level, Mob mob, BlockPos pos, BlockState blockState) {
        // Refuses when the mob overlaps the cube above the block, i.e. is standing on it, so it
        // never digs out its own footing.
        if (level.getEntitiesOfClass(Mob.class, new AABB(pos.above())).contains(mob)) {
            return false;
        }
        // Only when both the block needs the correct tool for drops and properToolRequired is set
        // must a hand hold a correct tool; either hand is enough.
        if (blockState.requiresCorrectToolForDrops() && properToolRequired) {
            ItemStack mainHand = mob.getMainHandItem();
            if (!mainHand.isEmpty() && mainHand.isCorrectToolForDrops(blockState)) return true;
            ItemStack offhand = mob.getOffhandItem();
            return !offhand.isEmpty() && offhand.isCorrectToolForDrops(blockState);
        }
        return true;
    }

    /**
     * Matches the block's registry id in string form, such as "minecraft:stone", against the
     * configured blacklist.
     */
    private boolean isBlockBlacklisted(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && blacklistedBlocks.contains(id.toString());
    }
}
