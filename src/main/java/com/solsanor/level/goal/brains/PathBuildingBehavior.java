/*
 * Drives a mob that has a target to build and dig its way toward it, placing one configured block
 * (cobblestone by default) and breaking blocks along a route that a PathFinder hands out as a
 * sequence of block packets. All per-mob progress lives in a static map keyed by UUID, so one
 * instance of the behavior serves many mobs. triggerBuildSequence picks a target, takes leadership
 * for it from BuildCoordinator and arms the mob's state. The brain's tick then moves that state
 * from running to a start point, to starting a route, to per-tick building steps. Each step walks
 * the mob to the PathFinder's current stand position, then places or begins breaking the next
 * block, while tickBreakingProgress advances any break already under way. The BUILD claim with
 * ActionArbiter and the BuildCoordinator leadership are released again by stopBuild or stop.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.BuildCoordinator;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.RegisterEntityAttributes;
import com.solsanor.utils.BlockPacket;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.PathFinder;
import com.solsanor.utils.Tools;
import com.solsanor.utils.type.BlockKind;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public class PathBuildingBehavior extends Behavior<Mob> {
    /**
     * Gates placeBlock and tryExpandFlankPlatform; when false, no block is placed but breaking
     * still goes on.
     */
    public boolean canPlaceBlock = true;
    /**
     * Gates startBreaking only; a break that is already in progress keeps advancing in
     * tickBreakingProgress.
     */
    public boolean canBreakBlock = true;
    /**
     * The block both placed and counted as build material, in either hand or in the virtual
     * inventory.
     */
    private final Block block;
    /**
     * stuckTicks rises on ticks where the mob keeps its block position while colliding or idle,
     * and falls by one otherwise, so this is a net count rather than a run of consecutive ticks.
     */
    private static final int MAX_STUCK_TICKS = 25;
    /**
     * When the cooldown reaches zero it is reset to this value, so the crowding test runs on one
     * building tick and then skips the next ten.
     */
    private static final int CROWDING_CHECK_INTERVAL = 10;
    /**
     * Flag written into the mob's persistent data while building is active or pending, and removed
     * by stop and stopBuild.
     */
    private static final String KEY_ACTIVE = ModUtils.KeyWraps("path_building_active");

    /**
     * Mutable per-mob progress; every method reads and writes it through getState rather than
     * through fields of the behavior.
     */
    private static class BuildState {
        PathFinder pathFinder;
        /**
         * Starts true, so a fresh state stays idle until triggerBuildSequence arms it.
         */
        boolean isDone = true;
        boolean isWaitingToBuild;
        boolean isRunningToStart;
        /**
         * Overwritten by triggerBuildSequence, the only place in this class that sets the two wait
         * flags that read it.
         */
        long startBuildingWaitTime = -1000L;
        BlockPos pendingTargetPos;
        /**
         * Block the mob should stand at while working; startBuild sets it and the PathFinder
         * callback moves it forward as the route advances.
         */
        BlockPos selfPos = new BlockPos(0, 0, 0);
        long lastStopBuildingTime;
        long lastPlaceBlockTime;
        /**
         * canUsePathBuilder needs at least 20 ticks between this time and the current game time.
         */
        long lastHurtTime;
        /**
         * While above zero the builder may not be used; tick counts it down by one per tick.
         */
        long banPathFinderTime;
        int stuckTicks;
        BlockPos lastTickPos = BlockPos.ZERO;
        /**
         * Target Y the current route was built for; a shift of more than one block makes tick
         * restart the sequence.
         */
        int lastKnownTargetY;
        BlockPos breakingPos;
        float breakingProgress;
        /**
         * Destroy speed of the block being broken, floored at 0.1 so the per-tick progress
         * division never divides by zero.
         */
        float currentBlockHardness = 1.0f;
        int lastBreakSoundTick;
        int crowdingCheckCooldown;
        int pathCheckCooldown;
        /**
         * Set after the PathFinder moved selfPos, so the next step first walks there before
         * reading another packet.
         */
        boolean waitingForMove;
        /**
         * Last destination given to navigation, so navigateTo can skip re-pathing to the same
         * place.
         */
        BlockPos lastNavTarget;
    }

    /**
     * Shared by every instance of this behavior, so two instances with different blocks would
     * still share one state per mob. Entries leave only through clearState, or through stop once
     * the mob is dead or removed.
     */
    private static final Map<UUID, BuildState> STATES = new ConcurrentHashMap<>();

    private BuildState getState(Mob mob) {
        // Creates an idle state on first access, so callers never see null.
        return STATES.computeIfAbsent(mob.getUUID(), k -> new BuildState());
    }

    public static void clearState(Mob mob) {
        STATES.remove(mob.getUUID());
    }

    public PathBuildingBehavior() {
        this(Blocks.COBBLESTONE);
    }

    public PathBuildingBehavior(Block block) {
        // No memory requirements; 1200 ticks is the longest the brain lets one run last before it
        // calls stop.
        super(Map.of(), 1200);
        this.block = block;
    }

    /**
     * The first callback follows the PathFinder's start position into selfPos. The second reports
     * whether every packet in the given map is already done. isBlockDone is the left operand of
     * the &&, so it is evaluated for every packet even after one has returned false.
     */
    private PathFinder createNewPathFinder(Mob mob, BuildState state) {
        return new PathFinder(
                (oldStartPos, newStartPos) -> {
                    if (mob != null && mob.isAlive()) {
                        state.selfPos = newStartPos;
                    }
                },
                hash -> {
                    // Without a mob there is no world to check, so the packets are treated as
                    // done.
                    if (mob == null) return true;
                    boolean[] result = {true};
                    hash.forEach((i, packet) ->
                            result[0] = isBlockDone(mob, mob.level().getBlockState(packet.blockPos), packet.blockKind, packet.blockPos) && result[0]
                    );
                    return result[0];
                }
        );
    }

    /**
     * Entry point for other code. It quits when the builder is barred, when the target cell cannot
     * be swapped for a free one, or when another mob already leads at that target. Otherwise it
     * sends the mob toward a start point and arms both wait flags. The actual route is created
     * later in tick, through startBuild.
     */
    public void triggerBuildSequence(Mob mob, BlockPos targetPos) {
        if (mob == null || !mob.isAlive()) return;

        BuildState state = getState(mob);

        if (!canUsePathBuilder(mob, state)) return;

        long gameTime = mob.level().getGameTime();
        // Clears expired leaderships before asking for one, so a leader that has gone silent does
        // not block this mob forever.
        BuildCoordinator.cleanupExpired(gameTime);
        // Example: if another mob stands within about 1.4 blocks of the target's block, the target
        // moves to the first free nearby cell.
        if (isPositionOccupied(mob, targetPos)) {
            BlockPos alternative = findAlternativeTarget(mob, targetPos);
            if (alternative != null) {
                targetPos = alternative;
            }
        }
        if (!BuildCoordinator.tryBecomeLeader(mob.getUUID(), targetPos, gameTime)) return;

        // A route already running toward the same Y level is kept; only the stored target changes,
        // so a target walking on flat ground does not reset the route each call.
        if (!state.isDone && state.pendingTargetPos != null) {
            int yDiff = Math.abs(state.pendingTargetPos.getY() - targetPos.getY());
            if (yDiff == 0 && state.pathFinder != null && !state.pathFinder.isDone()) {
                state.pendingTargetPos = targetPos;
                return;
            }
        }

        smartRelocateToStartPoint(mob, targetPos);

        state.isWaitingToBuild = true;
        state.isRunningToStart = true;
        state.startBuildingWaitTime = gameTime;
        state.pendingTargetPos = targetPos;
        state.lastKnownTargetY = targetPos.getY();
    }

    /**
     * True while a route is being built or a build is still pending.
     */
    public boolean isWorking(Mob mob) {
        if (mob == null) return false;
        BuildState state = getState(mob);
        return !state.isDone || state.isWaitingToBuild;
    }

    private boolean canUsePathBuilder(Mob mob, BuildState state) {
        if (mob.isPassenger()) return false;
        // Example: hurt at tick 100, so the builder may be used again from tick 120.
        return state.banPathFinderTime <= 0 &&
                mob.level().getGameTime() - state.lastHurtTime >= 20L;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        BuildState state = getState(mob);

        if (!mob.isAlive() || mob.isRemoved()) {
            GoalTracker.unregister(mob);
            stopBuild(mob, state);
            return false;
        }
        GoalTracker.registerBehavior(mob, this);

        // A pending block-attack target takes precedence, so building does not start.
        if (mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) return false;

        if (state.pathFinder == null) {
            state.pathFinder = createNewPathFinder(mob, state);
        }

        // Only Drowned are limited here; for any other mob this is true.
        boolean canFloat = !(mob instanceof Drowned) || mob.getNavigation().canFloat();
        if (((state.isDone && !state.isWaitingToBuild) || !canUsePathBuilder(mob, state) || !canFloat)
                || !hasBuildMaterial(mob)) {
            return false;
        }
        return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.BUILD);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        BuildState state = getState(mob);

        if (!mob.isAlive() || mob.isRemoved()) {
            GoalTracker.unregister(mob);
            stopBuild(mob, state);
            return false;
        }
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BUILD)) {
            stopBuild(mob, state);
            return false;
        }
        if (mob.isPassenger()) return false;
        if (mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) {
            stopBuild(mob, state);
            return false;
        }

        // 在水中窒息且无法上浮时停止建造
        if (mob.isInWater() && mob.getAirSupply() < 0 && !mob.getNavigation().canFloat()) {
            stopBuild(mob, state);
            return false;
        }

        if ((state.isDone && !state.isWaitingToBuild) || !canUsePathBuilder(mob, state)) return false;

        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) {
            stopBuild(mob, state);
            return false;
        }

        double distSqr = mob.distanceToSqr(target);
        // 1024 is 32 squared, so the build ends once the target is more than 32 blocks away.
        if (distSqr > 1024.0) {
            stopBuild(mob, state);
            return false;
        }
        return hasBuildMaterial(mob);
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        // Claims again in case the claim made in checkExtraStartConditions was lost in the
        // meantime.
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.BUILD);
        GoalTracker.registerBehavior(mob, this); // 启动时再次登记
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        BuildState state = getState(mob);
        clearBreakingProgress(mob, state);
        mob.getPersistentData().remove(KEY_ACTIVE);
        ActionArbiter.release(mob, ActionArbiter.Driver.BUILD);
        if (state.pendingTargetPos != null && mob != null) {
            BuildCoordinator.releaseLeadership(mob.getUUID(), state.pendingTargetPos);
        }
        state.isDone = true;
        state.isWaitingToBuild = false;
        state.isRunningToStart = false;
        state.stuckTicks = 0;
        state.waitingForMove = false;
        state.lastNavTarget = null;
        if (!mob.isAlive() || mob.isRemoved()) {
            STATES.remove(mob.getUUID());
        }
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        BuildState state = getState(mob);

        if (mob.isPassenger()) {
            stopBuild(mob, state);
            return;
        }

        // The ban only counts down while this behavior is running.
        if (state.banPathFinderTime > 0) state.banPathFinderTime--;
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) {
            stopBuild(mob, state);
            return;
        }

        if (!state.isDone || state.isWaitingToBuild) {
            mob.getPersistentData().putBoolean(KEY_ACTIVE, true);
        }

        BlockPos targetPos = target.blockPosition();
        // Example: the route was made for Y 64 and the target is now at Y 66; the difference is 2,
        // so breaking is cleared and the sequence restarts.
        if (!state.isDone && Math.abs(targetPos.getY() - state.lastKnownTargetY) > 1) {
            state.stuckTicks = 0;
            clearBreakingProgress(mob, state);
            triggerBuildSequence(mob, targetPos);
            return;
        }

        // Building starts once navigation is finished, or once the mob is within 4 blocks of the
        // target (16 is 4 squared). If it is still walking and far away, building starts after
        // more than 60 ticks anyway. startBuild gets the target's current block, not
        // pendingTargetPos.
        if (state.isRunningToStart) {
            if (!mob.getNavigation().isDone() && !(mob.distanceToSqr(target) < 16.0)
                    && gameTime - state.startBuildingWaitTime > 60L) {
                state.isRunningToStart = false;
                state.isWaitingToBuild = false;
                startBuild(mob, state, targetPos);
            } else if (mob.getNavigation().isDone() || mob.distanceToSqr(target) < 16.0) {
                state.isRunningToStart = false;
                state.isWaitingToBuild = false;
                startBuild(mob, state, targetPos);
            }
            return;
        }

        if (state.isWaitingToBuild) {
            // Gives a pending build a 30-tick delay before its route is created toward the stored
            // target.
            if (gameTime - state.startBuildingWaitTime >= 30L) {
                state.isWaitingToBuild = false;
                if (state.pendingTargetPos != null) {
                    startBuild(mob, state, state.pendingTargetPos);
                }
            }
            return;
        }

        if (!state.isDone && canUsePathBuilder(mob, state)) {
            // leadership丢失则停止建造
            if (state.pendingTargetPos != null) {
                // Renews leadership every tick; losing it to another mob ends this build.
                if (!BuildCoordinator.tryBecomeLeader(mob.getUUID(), state.pendingTargetPos, gameTime)) {
                    stopBuild(mob, state);
                    return;
                }
            }

            BlockPos currentPos = mob.blockPosition();
            // Counts as stuck only when the block position is unchanged and the mob either bumps
            // into something or has no navigation running.
            if (currentPos.equals(state.lastTickPos)
                    && (mob.horizontalCollision || mob.getNavigation().isDone())) {
                state.stuckTicks++;
            } else {
                state.stuckTicks = Math.max(0, state.stuckTicks - 1);
            }
            state.lastTickPos = currentPos;

            if (state.crowdingCheckCooldown <= 0) {
                state.crowdingCheckCooldown = CROWDING_CHECK_INTERVAL;
                // Narrow one-block path with at least two other mobs close by: navigation stops
                // and the whole tick is skipped, including the break progress.
                if (isOnNarrowPath(mob, currentPos) && isCrowdedByOthers(mob, currentPos)) {
                    mob.getNavigation().stop();
                    return;
                }
            } else {
                state.crowdingCheckCooldown--;
            }

            // After 25 net stuck ticks the mob tries to widen the floor beside it, walks to a new
            // start point and rebuilds the route.
            if (state.stuckTicks >= MAX_STUCK_TICKS) {
                state.stuckTicks = 0;
                clearBreakingProgress(mob, state);
                tryExpandFlankPlatform(mob, state);
                smartRelocateToStartPoint(mob, targetPos);
                triggerBuildSequence(mob, targetPos);
                return;
            }

            // 已有路径可达目标则停止建造，直接走过去
            if (state.breakingPos == null && state.pathFinder != null && state.pathFinder.isDone()) {
                if (canReachTargetViaExistingPath(mob, target, state)) {
                    stopBuild(mob, state);
                    mob.getNavigation().moveTo(target, 1.0D);
                    return;
                }
            }

            processBuildingStep(mob, gameTime, state);
        }
        tickBreakingProgress(mob, gameTime, state);
    }

    private void processBuildingStep(Mob mob, long gameTime, BuildState state) {
        // Navigation speeds are multipliers of the mob's movement speed; 1.0 is its own pace.
        double speed = 1.0D;
        Vec3 selfPosVec = Tools.blockPosToVec3(state.selfPos);
        double distToSelfPos = mob.getEyePosition().distanceTo(selfPosVec);

        // 等待navigation到达selfPos
        if (state.waitingForMove) {
            // 0.8 is measured from the eye position, so the mob must be almost at selfPos before
            // the next packet is read.
            if (distToSelfPos > 0.8) {
                navigateTo(mob, state.selfPos, speed, state);
                return;
            }
            state.waitingForMove = false;
            state.lastNavTarget = null;
        }

        // Caps how many done packets can be skipped in one tick; once three are used the method
        // returns without acting.
        int safety = 3;
        while (safety-- > 0) {
            selfPosVec = Tools.blockPosToVec3(state.selfPos);
            distToSelfPos = mob.getEyePosition().distanceTo(selfPosVec);

            // Too far to act on the current packet, so the mob walks to selfPos first.
            if (distToSelfPos > 2.0) {
                navigateTo(mob, state.selfPos, speed, state);
                return;
            }

            if (state.pathFinder == null) {
                state.pathFinder = createNewPathFinder(mob, state);
            }

            BlockPacket packet = state.pathFinder.getBlock();
            // An empty packet means the route has nothing left, so the build ends.
            if (packet.isEmpty()) {
                stopBuild(mob, state);
                return;
            }

            BlockState blockState = mob.level().getBlockState(packet.blockPos);
            if (isBlockDone(mob, blockState, packet.blockKind, packet.blockPos)) {
                // Done block: within 1.5 the route advances; between 1.5 and 2.0 the mob steps
                // closer first.
                if (distToSelfPos <= 1.5) {
                    BlockPos oldSelfPos = state.selfPos;
                    state.pathFinder.next(); // 推进后进入下一轮循环
                    // next() moved selfPos through the callback, so the mob has to walk to the new
                    // spot before the next packet.
                    if (!state.selfPos.equals(oldSelfPos)) {
                        state.waitingForMove = true;
                        state.lastNavTarget = null;
                        return;
                    }
                    continue;
                }
                navigateTo(mob, state.selfPos, speed, state);
                return;
            }

            tryToFinishBlock(mob, packet, state);

            // A placement or a failed action can leave the mob short of selfPos; it walks on only
            // when it is not breaking and navigation is idle.
            if (state.breakingPos == null && mob.getNavigation().isDone() && distToSelfPos > 1.0) {
                navigateTo(mob, state.selfPos, speed, state);
            }
            return;
        }
    }

    private void navigateTo(Mob mob, BlockPos target, double speed, BuildState state) {
        // Same destination and still moving: no new path, so a running path is not rebuilt each
        // tick.
        if (target.equals(state.lastNavTarget) && !mob.getNavigation().isDone()) return;
        // Accuracy 1 lets the path end within one block of the target. When no path exists, a
        // direct move to the target's coordinates is tried instead.
        var path = mob.getNavigation().createPath(target, 1);
        if (path != null) {
            mob.getNavigation().moveTo(path, speed);
        } else {
            Vec3 vec = Tools.blockPosToVec3(target);
            mob.getNavigation().moveTo(vec.x(), vec.y(), vec.z(), speed);
        }
        state.lastNavTarget = target;
    }

    private void tryToFinishBlock(Mob mob, BlockPacket packet, BuildState state) {
        // Acts only when the mob's block is within 5 blocks (25 is 5 squared) of selfPos. Which
        // action runs depends on the packet kind and the current block.
        if (state.isDone || packet.isEmpty()) return;

        if (mob.blockPosition().distSqr(state.selfPos) <= 25.0) {
            BlockState blockState = mob.level().getBlockState(packet.blockPos);
            if (packet.blockKind == BlockKind.BLOCK) {
                if (isPlaceable(blockState)) {
                    // A powder snow cauldron counts as placeable but is broken first; once it is
                    // air, a later step places the block.
                    if (blockState.is(Blocks.POWDER_SNOW_CAULDRON)) {
                        startBreaking(mob, packet.blockPos, blockState, state);
                    } else {
                        placeBlock(mob, packet.blockPos, state);
                    }
                } else {
                    // For a BLOCK packet, a block that is neither placeable nor done (a torch,
                    // say) is broken to clear the cell for a placement.
                    startBreaking(mob, packet.blockPos, blockState, state);
                }
            } else {
                startBreaking(mob, packet.blockPos, blockState, state);
            }
        }
    }

    /**
     * Places only the configured block, within 5 blocks of the mob, with the build cooldown
     * between placements and never into a cell where a living entity stands.
     */
    private void placeBlock(Mob mob, BlockPos blockPos, BuildState state) {
        ItemStack offhandStack = mob.getItemInHand(InteractionHand.OFF_HAND);
        // The offhand must hold this behavior's block. If it does not, one is pulled from the
        // virtual inventory into the offhand, and what it held goes to the inventory.
        if (!(offhandStack.getItem() instanceof BlockItem heldItem) || heldItem.getBlock() != block || offhandStack.isEmpty()) {
            ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
            if (inv == null) return;
            if (!inv.hasItem(block.asItem(), 1)) return;
            inv.swapToHand(InteractionHand.OFF_HAND, block.asItem());
            offhandStack = mob.getItemInHand(InteractionHand.OFF_HAND);
        }

        // Checked again after the swap, because the inventory may not have put the right item in
        // the hand.
        if (!(offhandStack.getItem() instanceof BlockItem blockItem) || blockItem.getBlock() != block) {
            return;
        }

        var defaultBlockState = blockItem.getBlock().defaultBlockState();

        if (canPlaceBlock && mob.blockPosition().distSqr(blockPos) <= 25.0) {
            long gameTime = mob.level().getGameTime();
            // Example: with no BUILD_SPEED value the cooldown is 3, so the gap must exceed 3 ticks
            // and placements come at most every fourth tick.
            if (gameTime - state.lastPlaceBlockTime > getBuildCooldown(mob)) {
                // 放置前检查目标格是否被其他实体占用
                if (isCellBlockedByOther(mob, blockPos)) {
                    return;
                }

                mob.swing(InteractionHand.OFF_HAND);
                var soundtype = defaultBlockState.getSoundType();
                // Volume is the average of the sound type's volume and 1; pitch is lowered to 0.8
                // of normal.
                mob.level().playSound(null, blockPos, soundtype.getPlaceSound(),
                        SoundSource.BLOCKS,
                        (soundtype.getVolume() + 1.0F) / 2.0F,
                        soundtype.getPitch() * 0.8F);
                // Flag 3 both updates neighbours and sends the change to clients. The item and the
                // cooldown are only used when the block was actually set.
                boolean placed = mob.level().setBlock(blockPos, defaultBlockState, 3);
                if (placed) {
                    offhandStack.shrink(1);
                    state.lastPlaceBlockTime = gameTime;
                }
            }
        }
    }

    /** 目标格是否已被其他存活实体占用 */
    private boolean isCellBlockedByOther(Mob mob, BlockPos pos) {
        // Widened by 0.2 on X and Z so that an entity brushing the cell edge also counts; players
        // count as well as mobs.
        AABB box = new AABB(pos).inflate(0.2, 0, 0.2);
        List<LivingEntity> others = mob.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && e != mob && e.getBoundingBox().intersects(box));
        return !others.isEmpty();
    }

    /**
     * Records which block to break; tickBreakingProgress does the actual breaking over the
     * following ticks.
     */
    private void startBreaking(Mob mob, BlockPos blockPos, BlockState blockState, BuildState state) {
        if (!canBreakBlock) return;

        if (mob.level().isOutsideBuildHeight(blockPos)) {
            stopBuild(mob, state);
            return;
        }

        // The event hook may forbid the break; that skips only this attempt and does not stop the
        // build.
        if (!EventHooks.onEntityDestroyBlock(mob, blockPos, blockState)) return;
        float destroySpeed = blockState.getDestroySpeed(mob.level(), blockPos);
        // A negative destroy speed marks an unbreakable block, so the route cannot continue and
        // the build ends.
        if (destroySpeed < 0.0f) {
            stopBuild(mob, state);
            return;
        }

        // Progress is reset only when the target block changes, so calling this again for the same
        // block keeps the progress made so far.
        if (state.breakingPos == null || !state.breakingPos.equals(blockPos)) {
            clearBreakingProgress(mob, state);
            state.breakingPos = blockPos.immutable();
            state.currentBlockHardness = Math.max(0.1f, destroySpeed);
            state.breakingProgress = 0.0f;
        }
    }

    private void tickBreakingProgress(Mob mob, long gameTime, BuildState state) {
        // Progress per tick is break speed divided by hardness, and the block breaks at 10.
        // Example: default speed 0.5 on hardness 2.0 gives 0.25 per tick, so 40 ticks.
        if (state.breakingPos == null) return;

        BlockState blockState = mob.level().getBlockState(state.breakingPos);
        // Something else removed the block, so the crack overlay and progress are cleared.
        if (blockState.isAir()) {
            clearBreakingProgress(mob, state);
            return;
        }

        if (!(mob.level() instanceof ServerLevel serverLevel)) return;

        float destroySpeed = blockState.getDestroySpeed(mob.level(), state.breakingPos);
        if (destroySpeed < 0.0f) {
            clearBreakingProgress(mob, state);
            return;
        }

        // Hardness is read again each tick, so a block replaced during the break is timed by its
        // own hardness.
        state.currentBlockHardness = Math.max(0.1f, destroySpeed);
        float progressPerTick = (float) (getBreakSpeed(mob) / state.currentBlockHardness);
        state.breakingProgress += progressPerTick;

        // Hit sound at most every 5 ticks; the stored tick is truncated to an int.
        if (gameTime - state.lastBreakSoundTick >= 5L) {
            state.lastBreakSoundTick = (int) gameTime;
            mob.level().playSound(null, state.breakingPos,
                    blockState.getSoundType().getHitSound(),
                    SoundSource.BLOCKS, 0.3f, 0.8f);
        }

        mob.swing(InteractionHand.MAIN_HAND);
        // Clamped at 10 so the value sent as the crack stage stays in range once progress passes
        // the limit.
        int progressStage = Math.min(10, (int) Math.floor(state.breakingProgress));
        if (progressStage >= 0) {
            serverLevel.destroyBlockProgress(mob.getId(), state.breakingPos, progressStage);
        }

        if (state.breakingProgress >= 10.0f) {
            // Passing false means the block drops no items.
            mob.level().destroyBlock(state.breakingPos, false, mob);
            mob.level().playSound(null, state.breakingPos,
                    blockState.getSoundType().getBreakSound(),
                    SoundSource.BLOCKS, 0.5f, 0.8f);
            clearBreakingProgress(mob, state);
        }
    }

    private void clearBreakingProgress(Mob mob, BuildState state) {
        if (state.breakingPos != null && mob != null && mob.level() instanceof ServerLevel serverLevel) {
            // Stage -1 clears the crack overlay that clients show for this mob's id.
            serverLevel.destroyBlockProgress(mob.getId(), state.breakingPos, -1);
        }
        state.breakingPos = null;
        state.breakingProgress = 0.0f;
    }

    private void startBuild(Mob mob, BuildState state, BlockPos targetPos) {
        // The route starts one block above the block the mob stands on and ends one block above
        // the target's block.
        state.selfPos = mob.getOnPos().above();
        // Builds a fresh PathFinder with the same callbacks as createNewPathFinder, minus its
        // null-mob guard.
        state.pathFinder = new PathFinder(
                (oldStartPos, newStartPos) -> {
                    if (mob.isAlive()) {
                        state.selfPos = newStartPos;
                    }
                },
                hash -> {
                    boolean[] result = {true};
                    hash.forEach((i, packet) ->
                            result[0] = isBlockDone(mob, mob.level().getBlockState(packet.blockPos), packet.blockKind, packet.blockPos) && result[0]
                    );
                    return result[0];
                }
        );
        state.pathFinder.start(state.selfPos, targetPos.above());
        state.isDone = false;
        state.waitingForMove = false;
        state.lastNavTarget = null;
        state.lastKnownTargetY = targetPos.getY();
    }

    /**
     * Returns at once when already idle with nothing pending, so repeated calls do no extra work.
     */
    private void stopBuild(Mob mob, BuildState state) {
        if (state.isDone && !state.isWaitingToBuild) return;
        state.isDone = true;
        state.isWaitingToBuild = false;
        state.isRunningToStart = false;
        state.stuckTicks = 0;
        state.waitingForMove = false;
        state.lastNavTarget = null;
        mob.getPersistentData().remove(KEY_ACTIVE);
        clearBreakingProgress(mob, state);
        if (mob != null && mob.level() != null) {
            // Recorded when the build ends; this class does not read it.
            state.lastStopBuildingTime = mob.level().getGameTime();
        }
        if (state.pendingTargetPos != null && mob != null) {
            BuildCoordinator.releaseLeadership(mob.getUUID(), state.pendingTargetPos);
        }
    }

    private boolean isPositionOccupied(Mob mob, BlockPos pos) {
        // A mob counts as occupying a cell when it is inside the cell grown by half a block and
        // within sqrt(2) of the cell's point.
        AABB box = new AABB(pos).inflate(0.5);
        List<Mob> entities = mob.level().getEntitiesOfClass(Mob.class, box,
                e -> e != mob && e.isAlive() &&
                        e.distanceToSqr(Tools.blockPosToVec3(pos)) < 2.0
        );
        return !entities.isEmpty();
    }

    /**
     * Searches same-level squares of radius 1 to 3 first, then 5 by 5 layers one to three blocks
     * lower. The first free cell wins and the original is returned when none is free. Example: at
     * radius 1 the first candidate is offset (-1, 0, -1).
     */
    private BlockPos findAlternativeTarget(Mob mob, BlockPos original) {
        for (int radius = 1; radius <= 3; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    BlockPos candidate = original.offset(dx, 0, dz);
                    if (!isPositionOccupied(mob, candidate)) {
                        return candidate;
                    }
                }
            }
        }
        for (int dy = -1; dy >= -3; dy--) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos candidate = original.offset(dx, dy, dz);
                    if (!isPositionOccupied(mob, candidate)) {
                        return candidate;
                    }
                }
            }
        }
        return original;
    }

    private void smartRelocateToStartPoint(Mob mob, BlockPos targetPos) {
        BlockPos mobPos = mob.blockPosition();
        // Horizontal direction toward the target; when both share a column it falls back to the
        // mob's look direction.
        Vec3 direction = new Vec3(
                targetPos.getX() - mobPos.getX(),
                0,
                targetPos.getZ() - mobPos.getZ()
        );
        if (direction.lengthSqr() < 0.01) {
            direction = new Vec3(mob.getLookAngle().x, 0, mob.getLookAngle().z);
        }
        direction = direction.normalize();

        // Tries points 2 to 6 blocks along that direction at the mob's own Y and walks to the
        // first valid one.
        for (int dist = 2; dist <= 6; dist++) {
            Vec3 candidate = new Vec3(
                    mobPos.getX() + direction.x * dist,
                    mobPos.getY(),
                    mobPos.getZ() + direction.z * dist
            );
            BlockPos candidatePos = BlockPos.containing(candidate);
            if (isValidStartPoint(mob, candidatePos)) {
                mob.getNavigation().moveTo(
                        candidate.x, candidate.y, candidate.z,
                        1.0D
                );
                return;
            }
        }

        // Random fallback within 5 blocks horizontally and 3 vertically, at a slightly higher
        // speed; the cast assumes the mob is a PathfinderMob.
        Vec3 randomVec = DefaultRandomPos.getPos((PathfinderMob) mob, 5, 3);
        if (randomVec != null) {
            mob.getNavigation().moveTo(
                    randomVec.x, randomVec.y, randomVec.z,
                    1.1D
            );
        }
    }

    private boolean isValidStartPoint(Mob mob, BlockPos pos) {
        BlockState feetState = mob.level().getBlockState(pos);
        BlockState belowState = mob.level().getBlockState(pos.below());
        // Valid means standing room over solid ground, liquid over solid ground, or air over air,
        // which leaves a gap to bridge from.
        if (feetState.isAir() && belowState.isSolid()) return true;
        if (feetState.getBlock() instanceof LiquidBlock && belowState.isSolid()) return true;
        if (feetState.isAir() && belowState.isAir()) return true;
        return false;
    }

    private boolean canReachTargetViaExistingPath(Mob mob, LivingEntity target, BuildState state) {
        if (state.pathCheckCooldown > 0) {
            state.pathCheckCooldown--;
            return false;
        }
        // After a check the next 30 calls return false, so the path search runs once every 31
        // calls.
        state.pathCheckCooldown = 30;

        // 用canReach判断现有路径能否到达目标
        var path = mob.getNavigation().createPath(target, 1);
        return path != null && path.canReach();
    }

    /**
     * True when either hand holds the block or the virtual inventory has at least one. In the
     * inventory case it also swaps the block into the offhand, unless the offhand already holds
     * some other block item.
     */
    private boolean hasBuildMaterial(Mob mob) {
        if (mob.getMainHandItem().getItem() instanceof BlockItem mainItem
                && mainItem.getBlock() == block) {
            return true;
        }
        if (mob.getOffhandItem().getItem() instanceof BlockItem offItem
                && offItem.getBlock() == block) {
            return true;
        }
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv == null) return false;
        if (inv.hasItem(block.asItem(), 1)) {
            if (!(mob.getOffhandItem().getItem() instanceof BlockItem)) {
                inv.swapToHand(InteractionHand.OFF_HAND, block.asItem());
            }
            return true;
        }
        return false;
    }

    private boolean isBlockPassable(BlockState state, BlockPos pos, Mob mob) {
        if (state.isAir()) return true;
        if (!state.blocksMotion()) return true;
        var shape = state.getCollisionShape(mob.level(), pos);
        // A block that blocks motion still counts as passable when its collision top is at most
        // half a block high, such as a bottom slab.
        return !shape.isEmpty() && shape.max(Direction.Axis.Y) <= 0.5;
    }

    /**
     * Air, liquids and cauldrons can be built over, so placing the block replaces them.
     */
    private boolean isPlaceable(BlockState state) {
        return state.isAir()
                || state.getBlock() instanceof LiquidBlock
                || state.getBlock() instanceof AbstractCauldronBlock;
    }

    private boolean isBlockDone(Mob mob, BlockState state, BlockKind kind, BlockPos pos) {
        // An AIR packet is done when the cell is placeable or lets mobs pass; the powder snow
        // cauldron is excluded so that it gets broken.
        if (kind == BlockKind.AIR) {
            if (isPlaceable(state) && !state.is(Blocks.POWDER_SNOW_CAULDRON)) return true;
            return !state.blocksMotion();
        }
        // A full collision cube satisfies a BLOCK packet, and so does a low block; air and other
        // blocks without a collision shape (water, a torch) do not.
        if (Block.isShapeFullBlock(state.getCollisionShape(mob.level(), pos))) return true;
        return !state.getCollisionShape(mob.level(), pos).isEmpty() && isBlockPassable(state, pos, mob);
    }

    /**
     * True on a one-block-wide walkway: solid floor below, with neither side cell at the mob's
     * level solid, taking sides relative to where the mob faces.
     */
    private boolean isOnNarrowPath(Mob mob, BlockPos pos) {
        BlockState below = mob.level().getBlockState(pos.below());
        if (!below.isSolid()) return false;
        BlockState left = mob.level().getBlockState(pos.relative(mob.getDirection().getCounterClockWise()));
        BlockState right = mob.level().getBlockState(pos.relative(mob.getDirection().getClockWise()));
        return !left.isSolid() && !right.isSolid();
    }

    private boolean isCrowdedByOthers(Mob mob, BlockPos pos) {
        // Crowded means at least two other living mobs within 2 blocks (distance squared under 4).
        AABB area = new AABB(pos).inflate(2.0);
        List<Mob> nearby = mob.level().getEntitiesOfClass(Mob.class, area,
                e -> e != mob && e.isAlive() && e.distanceToSqr(mob) < 4.0
        );
        return nearby.size() >= 2;
    }

    /**
     * Widens the floor to the left and right of the block under the mob when those cells are air
     * or liquid, giving a stuck mob more room. placeBlock stamps lastPlaceBlockTime, so if the
     * left side is placed, the cooldown skips the right side in the same call.
     */
    private void tryExpandFlankPlatform(Mob mob, BuildState state) {
        if (!canPlaceBlock) return;
        Direction currentDir = mob.getDirection();
        Direction leftFlank = currentDir.getCounterClockWise();
        Direction rightFlank = currentDir.getClockWise();
        BlockPos bridgeBody = mob.blockPosition().below();
        BlockPos leftBridge = bridgeBody.relative(leftFlank);
        BlockPos rightBridge = bridgeBody.relative(rightFlank);
        if (mob.level().getBlockState(leftBridge).isAir()
                || mob.level().getBlockState(leftBridge).getBlock() instanceof LiquidBlock) {
            placeBlock(mob, leftBridge, state);
        }
        if (mob.level().getBlockState(rightBridge).isAir()
                || mob.level().getBlockState(rightBridge).getBlock() instanceof LiquidBlock) {
            placeBlock(mob, rightBridge, state);
        }
    }

    private double getBuildCooldown(Mob mob) {
        double value = mob.getAttributeValue(RegisterEntityAttributes.BUILD_SPEED);
        // A missing or non-positive BUILD_SPEED gives 3 ticks; any other value is used as is, but
        // never below 1 tick.
        return value <= 0.0 ? 3.0 : Math.max(1.0, value);
    }

    private double getBreakSpeed(Mob mob) {
        double value = mob.getAttributeValue(RegisterEntityAttributes.BREAKER_SPEED);
        // A missing or non-positive BREAKER_SPEED gives 0.5 progress units per hardness point per
        // tick.
        return value <= 0.0 ? 0.5 : value;
    }
}
