/*
 * Moves a mob toward a target above it by climbing, either up a wall it touches or on top of a
 * zombie beneath it used as an anchor. The start and continue checks re-pick the wall direction on
 * each call. When blocks sit overhead they sidestep via a strafe, and with no usable wall they
 * fall back to an anchor zombie, all under the ActionArbiter CLIMB lock. tick sets the velocity
 * directly every tick. A stuck detector blacklists nearby blocks for 30 seconds of wall-clock time
 * so the same spot is not retried. Direction, anchor, strafe, stuck and blacklist state are fields
 * of this instance rather than of the mob.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ClimbBehavior
        extends Behavior<Mob> {
    /**
     * Vertical velocity, in blocks per tick, set on every tick spent on a wall.
     */
    private static final double CLIMB_SPEED       = 0.24;

    /**
     * How far the bounding box is pushed toward each horizontal side to detect a wall when the mob
     * has no horizontal collision.
     */
    private static final double DETECTION_RANGE   = 0.3;
    
    /**
     * 24 blocks squared. Targets farther than this are not climbed toward.
     */
    private static final double MAX_CLIMB_DISTANCE_SQR = 24.0 * 24.0;

    /**
     * Written by the start and continue checks and read by tick. A null climbDirection sends tick
     * to the anchor branch.
     */
    private Direction climbDirection;
    private Zombie    anchorZombie;

    /**
     * A sideways push of 0.12 per tick, added in tick only while strafeTicks is above zero.
     * strafeTicks counts down only in canStillUse, on calls where the straight climb is clear.
     */
    private Vec3 strafeMovement = Vec3.ZERO;
    private int  strafeTicks    = 0;
    
    /**
     * Maps a block position to its expiry in milliseconds since the epoch. Entries expire lazily
     * on lookup or in bulk every 100 ticks.
     */
    private final Map<BlockPos, Long> climbedBlacklist = new ConcurrentHashMap<>();
    private static final long BLACKLIST_DURATION_MS = 30000;

    public ClimbBehavior() {
        // No memories are required; the target is read from mob.getTarget(). A run lasts while
        // canStillUse holds, up to 200 ticks, so the 40-tick stuck check and strafe can play out.
        super(Map.of(), 200);
    }

    private boolean isTargetValid(Mob mob, LivingEntity target) {
        if (target == null || !target.isAlive()) return false;
        // The target must be strictly higher than the mob. Within 12 blocks (144 squared) no line
        // of sight is needed; from 12 to 24 blocks it is.
        if (target.getY() <= mob.getY()) return false;
        
        double distSqr = mob.distanceToSqr(target);
        if (distSqr > MAX_CLIMB_DISTANCE_SQR) return false;
        if (distSqr > 12.0 * 12.0 && !mob.getSensing().hasLineOfSight(target)) return false;
        return true;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        LivingEntity target = mob.getTarget();
        if (!isTargetValid(mob, target)) return false;
        // 检查远程攻击锁
        if (mob.getPersistentData().getBoolean(ModUtils.KeyWraps("ranged_attack_lock"))) {
            return false;
        }
        // 检查行为互斥锁
        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.CLIMB)) {
            return false;
        }

        // 存在任一方块目标记忆时不攀爬
        Brain<?> brain = mob.getBrain();
        if ((brain.hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())
                || brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                || brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get()))) {
            return false;
        }

        // 每 100 tick 清理一次过期黑名单
        if (mob.tickCount % 100 == 0) {
            cleanupExpiredBlacklist();
        }

        // 脚下在黑名单中 → 不攀爬
        if (isCurrentlyBlacklisted(mob.blockPosition())) return false;

        climbDirection = updateClimbDirection(mob);
        if (climbDirection != null) {
            // 该方向面前的墙在黑名单中 → 不攀爬该墙
            BlockPos wallPos = mob.blockPosition().relative(climbDirection);
            // A blacklisted wall is dropped, and the code falls through to the anchor-zombie
            // option instead.
            if (isCurrentlyBlacklisted(wallPos)) {
                climbDirection = null;
            } else if (!isClimbPathBlockedByCeiling(mob, climbDirection)) {
                strafeMovement = Vec3.ZERO;
                return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.CLIMB);
            } else {
                // Solid blocks within four above the mob make the code try a sidestep column, left
                // first and then right.
                Direction alternativeDir = findAlternativeClimbDirection(mob, climbDirection);
                if (alternativeDir != null) {
                    // Example: a strafe direction of EAST gives (0.12, 0, 0), and NORTH gives (0,
                    // 0, -0.12).
                    strafeMovement = new Vec3(alternativeDir.getStepX() * 0.12, 0, alternativeDir.getStepZ() * 0.12);
                    strafeTicks = 40;
                    return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.CLIMB);
                }
                climbDirection = null;
            }
        }

        // The anchor fallback is only tried when the mob stands on, touches or is just above solid
        // blocks.
        if (isGroundedOrNearBlock(mob)) {
            anchorZombie = findAnchorZombie(level, mob);
            if (anchorZombie != null) {
                return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.CLIMB);
            }
        }
        return false;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.CLIMB)) return false;

        // 脚下被拉黑 → 立刻停
        if (isCurrentlyBlacklisted(mob.blockPosition())) return false;

        climbDirection = updateClimbDirection(mob);
        if (climbDirection != null) {
            BlockPos wallPos = mob.blockPosition().relative(climbDirection);
            if (isCurrentlyBlacklisted(wallPos)) return false;
            
            if (!isClimbPathBlockedByCeiling(mob, climbDirection)) {
                if (strafeTicks > 0) strafeTicks--; else strafeMovement = Vec3.ZERO;
                return true;
            } else {
                Direction alternativeDir = findAlternativeClimbDirection(mob, climbDirection);
                if (alternativeDir != null) {
                    strafeMovement = new Vec3(alternativeDir.getStepX() * 0.12, 0, alternativeDir.getStepZ() * 0.12);
                    strafeTicks = 40;
                    return true;
                }
                climbDirection = null;
            }
        }

        anchorZombie = findAnchorZombie(level, mob);
        if (anchorZombie != null && anchorZombie.isAlive()) {
            // Climbing on an anchor continues while either the mob or the anchor is grounded or
            // near a block.
            return isGroundedOrNearBlock(mob) || isGroundedOrNearBlock(anchorZombie);
        }
        return false;
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.CLIMB);
        mob.getNavigation().moveTo(0, 0, 0, 0);
        // Stuck detection measures movement from the start position, with a fresh count.
        lastPosition = mob.position();
        stuckTicks = 0;
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.release(mob, ActionArbiter.Driver.CLIMB);
        climbDirection = null;
        anchorZombie = null;
        strafeMovement = Vec3.ZERO;
        strafeTicks = 0;
        // Clearing fallDistance means the height gained while climbing is not counted as a fall
        // once the run ends.
        mob.fallDistance = 0;
        stuckTicks = 0;
    }

    private Vec3 lastPosition = Vec3.ZERO;
    private int stuckTicks = 0;
    private static final int STUCK_THRESHOLD = 40;

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();
        if (target == null) return;

        if (climbDirection != null) {
            Vec3 currentPos = mob.position();
            double distanceMoved = currentPos.distanceToSqr(lastPosition);
            // 0.0004 is the squared distance for 0.02 blocks. Slower ticks raise the count, and
            // moving ticks lower it by one rather than reset it. So halting progress can still
            // reach 40 and blacklist the mob's block, the wall block and the block above for 30
            // seconds.
            if (distanceMoved < 0.0004) {
                stuckTicks++;
                if (stuckTicks >= STUCK_THRESHOLD) {
                    BlockPos currentBlock = mob.blockPosition();
                    long expireTime = System.currentTimeMillis() + BLACKLIST_DURATION_MS;
                    climbedBlacklist.put(currentBlock, expireTime);
                    climbedBlacklist.put(currentBlock.relative(climbDirection), expireTime);
                    climbedBlacklist.put(currentBlock.above(), expireTime);
                    // stop releases the claim and clears the direction. With the mob's own block
                    // now blacklisted, canStillUse returns false on its next call.
                    stop(level, mob, gameTime);
                    return;
                }
            } else {
                stuckTicks = Math.max(0, stuckTicks - 1);
            }
            lastPosition = currentPos;
        }

        Vec3 motion = mob.getDeltaMovement();
        double stickX = 0, stickZ = 0;

        if (climbDirection != null) {
            float yaw = climbDirection.toYRot();
            mob.setYRot(yaw);
            mob.setYHeadRot(yaw);
            stickX = climbDirection.getStepX() * 0.07;
            stickZ = climbDirection.getStepZ() * 0.07;
            if (strafeTicks > 0) { stickX += strafeMovement.x; stickZ += strafeMovement.z; }
            // Keeps 40% of the horizontal motion and pushes 0.07 into the wall. Example: climbing
            // NORTH gives stickZ = -0.07, plus any strafe.
            mob.setDeltaMovement(motion.x * 0.4 + stickX, CLIMB_SPEED, motion.z * 0.4 + stickZ);
        } else if (anchorZombie != null && anchorZombie.isAlive()) {
            double anchorX = anchorZombie.getX();
            double anchorZ = anchorZombie.getZ();
            double dx = anchorX - mob.getX();
            double dz = anchorZ - mob.getZ();
            double centeringSpeed = 0.12;
            // Pulls toward the anchor's centre by 12% of the offset per tick (0.5 blocks off gives
            // 0.06) and adds 0.03 toward the target. Only 10% of prior horizontal motion is kept,
            // with 0.3 upward.
            stickX = dx * centeringSpeed;
            stickZ = dz * centeringSpeed;
            // With the target directly overhead, the horizontal vector has near-zero length and
            // normalize yields the zero vector, so only centering applies.
            Vec3 toTarget = new Vec3(target.getX() - mob.getX(), 0, target.getZ() - mob.getZ()).normalize();
            stickX += toTarget.x * 0.03;
            stickZ += toTarget.z * 0.03;
            mob.getLookControl().setLookAt(target, 30f, 30f);
            mob.setDeltaMovement(motion.x * 0.1 + stickX, 0.3, motion.z * 0.1 + stickZ);
        }

        // Reset every tick so climbing never builds up a fall distance.
        mob.fallDistance = 0;
        // The edge is the wall's column when climbing a wall, else the mob's own column.
        BlockPos edgePos = (climbDirection != null) ? mob.blockPosition().relative(climbDirection) : mob.blockPosition();
        BlockPos headPos = edgePos.above(2);
        BlockPos bodyPos = edgePos.above(1);
        // When both blocks of that column above the feet level are open, this overrides the climb
        // motion with a hop of 0.28 forward and 0.22 up to get over the edge. It also applies with
        // no wall, on the mob's own column, using the look direction.
        if (isPassable(mob.level(), headPos) && isPassable(mob.level(), bodyPos)) {
            Vec3 forwardVec = (climbDirection != null) ? new Vec3(climbDirection.getStepX(), 0, climbDirection.getStepZ()) : mob.getLookAngle();
            mob.setDeltaMovement(forwardVec.x * 0.28, 0.22, forwardVec.z * 0.28);
        }
    }

    // === 黑名单工具 ===

    private boolean isCurrentlyBlacklisted(BlockPos pos) {
        Long expireTime = climbedBlacklist.get(pos);
        // An expired entry is removed when looked up, so the map shrinks even between bulk
        // cleanups.
        if (expireTime != null) {
            if (System.currentTimeMillis() < expireTime) return true;
            climbedBlacklist.remove(pos);
        }
        return false;
    }

    private void cleanupExpiredBlacklist() {
        if (climbedBlacklist.isEmpty()) return;
        long now = System.currentTimeMillis();
        climbedBlacklist.values().removeIf(expireTime -> now >= expireTime);
    }

    // === 地形辅助 ===

    private boolean isClimbPathBlockedByCeiling(Mob mob, Direction climbDir) {
        // Only checks the four blocks straight above the mob's own position. A collision shape in
        // any of them counts as a ceiling.
        for (int yOffset = 1; yOffset <= 4; yOffset++) {
            BlockPos checkPos = mob.blockPosition().above(yOffset);
            BlockState roofState = mob.level().getBlockState(checkPos);
            if (!roofState.getCollisionShape(mob.level(), checkPos).isEmpty()) return true;
        }
        return false;
    }

    private Direction findAlternativeClimbDirection(Mob mob, Direction originalClimbDir) {
        Direction left = originalClimbDir.getCounterClockWise();
        Direction right = originalClimbDir.getClockWise();
        if (isPathClearAtAlternative(mob, originalClimbDir, left)) return left;
        if (isPathClearAtAlternative(mob, originalClimbDir, right)) return right;
        return null;
    }

    /**
     * A sidestep column qualifies when it has a solid wall in the original climb direction and
     * three open blocks above it.
     */
    private boolean isPathClearAtAlternative(Mob mob, Direction originalClimbDir, Direction strafeDir) {
        BlockPos basePos = mob.blockPosition().relative(strafeDir);
        BlockPos testWall = basePos.relative(originalClimbDir);
        BlockState wallState = mob.level().getBlockState(testWall);
        if (wallState.getCollisionShape(mob.level(), testWall).isEmpty()) return false;
        for (int yOffset = 1; yOffset <= 3; yOffset++) {
            BlockPos abovePos = basePos.above(yOffset);
            BlockState aboveState = mob.level().getBlockState(abovePos);
            if (!aboveState.getCollisionShape(mob.level(), abovePos).isEmpty()) return false;
        }
        return true;
    }

    private boolean isPassable(Level level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private Zombie findAnchorZombie(ServerLevel level, Mob mob) {
        // Looks 0.08 blocks to each side and 1.5 blocks down. A candidate must sit at least 0.65
        // lower than the mob, and the nearest such zombie wins.
        AABB scanBox = mob.getBoundingBox()
                .inflate(0.08, 0, 0.08)
                .expandTowards(0, -1.5, 0);
        List<Zombie> candidates = level.getEntitiesOfClass(Zombie.class, scanBox, other -> other != mob && other.isAlive());
        Zombie bestAnchor = null;
        double closestDistSqr = Double.MAX_VALUE;
        for (Zombie z : candidates) {
            double yDifference = mob.getY() - z.getY();
            if (yDifference >= 0.65) {
                double dist = mob.distanceToSqr(z);
                if (dist < closestDistSqr) {
                    closestDistSqr = dist;
                    bestAnchor = z;
                }
            }
        }
        return bestAnchor;
    }

    private boolean isGroundedOrNearBlock(Mob entity) {
        // Near a block means on the ground, colliding sideways, having a solid block within two
        // below, or any collision within 0.8 blocks horizontally.
        if (entity.onGround() || entity.horizontalCollision) return true;
        BlockPos pos = entity.blockPosition();
        for (int i = 1; i <= 2; i++) {
            BlockPos checkPos = pos.below(i);
            if (!entity.level().getBlockState(checkPos).getCollisionShape(entity.level(), checkPos).isEmpty()) return true;
        }
        AABB checkWallBox = entity.getBoundingBox().inflate(0.8, 0, 0.8);
        return !entity.level().noCollision(entity, checkWallBox);
    }

    private Direction updateClimbDirection(Mob mob) {
        // With a horizontal collision, the first side in Direction.Plane.HORIZONTAL order with a
        // solid neighbouring block wins. Otherwise the box is pushed 0.3 toward each side in the
        // same order, and null means no wall was found.
        if (mob.horizontalCollision) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos neighborPos = mob.blockPosition().relative(dir);
                if (!mob.level().getBlockState(neighborPos).getCollisionShape(mob.level(), neighborPos).isEmpty()) return dir;
            }
        }
        AABB myBox = mob.getBoundingBox();
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            AABB testBox = myBox.expandTowards(dir.getStepX() * DETECTION_RANGE, 0, dir.getStepZ() * DETECTION_RANGE);
            if (!mob.level().noCollision(mob, testBox)) return dir;
        }
        return null;
    }
}
