/*
 * Makes a mob that has a live attack target but no reachable path walk behind the nearest working
 * path-builder. The builder must be within 20 blocks, since SEARCH_SQR is 400. The mob's
 * persistent data holds the state across calls: the followed builder's UUID, a countdown between
 * start checks and a countdown between repaths. stop clears all three. checkExtraStartConditions
 * picks the builder and claims the BUILD_FOLLOW lock, start confirms the claim, and tick steers
 * toward a point behind the builder. canStillUse ends the run when the claim, builder or target is
 * lost or the builder drifts too far.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.utils.ModUtils;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class BuildFollowBehavior
        extends Behavior<Mob> {
    /**
     * The state lives in each mob's persistent data under these keys, not in fields of this
     * behavior object.
     */
    private static final String KEY_FOLLOWED_BUILDER_UUID = ModUtils.KeyWraps("followed_builder_uuid");
    private static final String KEY_CHECK_CD              = ModUtils.KeyWraps("build_follow_cd");
    private static final String KEY_PATH_RETRY            = ModUtils.KeyWraps("build_follow_path_retry");

    /**
     * The search radius is compared squared: 400 is 20 blocks. canStillUse allows twice this, 800,
     * which is about 28.3 blocks.
     */
    private static final double SEARCH_SQR     = 400.0D;
    /**
     * A plain distance in blocks, not squared. It places the follow point this far behind the
     * builder.
     */
    private static final double FOLLOW_DIST    = 3.0D;
    /**
     * The distance bands are squared: under 4 (2 blocks) tick stops navigation, and over 25 (5
     * blocks) it repaths. Between 2 and 5 blocks the current navigation is left alone.
     */
    private static final double TOO_CLOSE_SQR  = 4.0D;
    private static final double TOO_FAR_SQR    = 25.0D;

    public BuildFollowBehavior() {
        // The behavior can only run while ATTACK_TARGET memory is present. 600 is the run length
        // in ticks.
        super(Map.of(
                MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT
        ), 600);
    }

    private int getCheckCD(Mob mob) {
        // A missing key reads as 0, so a mob without stored state runs the full check at once.
        return mob.getPersistentData().getInt(KEY_CHECK_CD);
    }

    private void setCheckCD(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_CHECK_CD, val);
    }

    private int getPathRetry(Mob mob) {
        return mob.getPersistentData().getInt(KEY_PATH_RETRY);
    }

    private void setPathRetry(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_PATH_RETRY, val);
    }

    private PathfinderMob getFollowedBuilder(ServerLevel level, Mob mob) {
        // Returns null when no UUID is stored, the entity is not found in this level, or it is not
        // a live PathfinderMob here.
        if (!mob.getPersistentData().hasUUID(KEY_FOLLOWED_BUILDER_UUID)) return null;
        
        UUID uuid = mob.getPersistentData().getUUID(KEY_FOLLOWED_BUILDER_UUID);
        Entity entity = level.getEntity(uuid);
        if (entity instanceof PathfinderMob builder && builder.isAlive() && builder.level() == level) {
            return builder;
        }
        return null;
    }

    private void setFollowedBuilder(Mob mob, PathfinderMob builder) {
        // Passing null removes the key, which is how stop forgets the builder.
        if (builder == null) {
            mob.getPersistentData().remove(KEY_FOLLOWED_BUILDER_UUID);
        } else {
            mob.getPersistentData().putUUID(KEY_FOLLOWED_BUILDER_UUID, builder.getUUID());
        }
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // The cooldown is decremented once per call and the full check runs only at 0, which then
        // resets it to 10. Example: cd 10 gives ten false calls (10 to 1), so the check runs on
        // every 11th call.
        int cd = getCheckCD(mob);
        if (cd > 0) {
            setCheckCD(mob, cd - 1);
            return false;
        }
        setCheckCD(mob, 10);

        // 必须有存活的攻击目标
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;

        // 检查行为互斥锁
        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.BUILD_FOLLOW)) {
            return false;
        }

        // 如果原地不动，可能是卡住了找不到路
        if (mob.getNavigation().isDone() || mob.getNavigation().getPath() == null || !mob.getNavigation().getPath().canReach()) {
            PathfinderMob builder = findNearbyBuilder(level, mob);
            if (builder != null) {
                setFollowedBuilder(mob, builder);
                // The builder is stored before claiming. Whether the behavior starts depends only
                // on the claim result.
                return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.BUILD_FOLLOW);
            }
        }

        return false;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BUILD_FOLLOW)) return false;

        PathfinderMob builder = getFollowedBuilder(level, mob);
        if (builder == null || !builder.isAlive()) return false;

        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;

        // 800 squared is about 28.3 blocks, so a builder found within 20 blocks can move some way
        // off before the run ends.
        if (mob.distanceToSqr(builder) > SEARCH_SQR * 2.0) return false;

        return true;
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.BUILD_FOLLOW);
        // A countdown of 0 means the first far tick computes 0 - 1 = -1 and repaths at once.
        setPathRetry(mob, 0);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        PathfinderMob builder = getFollowedBuilder(level, mob);
        if (builder == null) return;

        mob.getLookControl().setLookAt(builder, 30f, 30f);

        double ds = mob.distanceToSqr(builder);
        // Navigation speeds are multipliers of the mob's movement speed; 1.0 is its own pace.
        double speed = 1.0D;
        if (ds > TOO_FAR_SQR) {
            // The countdown only moves while the mob is over 5 blocks away. After a repath it is
            // set to 10, then stored as 9, 8 … 1. When it next computes 0 it repaths again, so
            // repaths come every 10 far ticks.
            int retry = getPathRetry(mob) - 1;
            if (retry <= 0) {
                setPathRetry(mob, 10);
                Vec3 bp = builder.position();
                Vec3 bd = builder.getLookAngle();
                // The follow point is the builder's position moved back along its horizontal look
                // direction. Example: a builder at (10, 64, 10) looking along +x gives (7, 64,
                // 10).
                Vec3 ft = new Vec3(bp.x - bd.x * FOLLOW_DIST, bp.y, bp.z - bd.z * FOLLOW_DIST);
                BlockPos tb = BlockPos.containing(ft.x, ft.y, ft.z);
                // createPath with accuracy 1 accepts ending within a block of tb. If no path is
                // built, moveTo falls back to the raw coordinates.
                Path path = mob.getNavigation().createPath(tb, 1);
                if (path != null) {
                    mob.getNavigation().moveTo(path, speed);
                } else {
                    mob.getNavigation().moveTo(ft.x, ft.y, ft.z, speed);
                }
            } else {
                setPathRetry(mob, retry);
            }
        } else if (ds < TOO_CLOSE_SQR) {
            mob.getNavigation().stop();
        }
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.release(mob, ActionArbiter.Driver.BUILD_FOLLOW);
        setFollowedBuilder(mob, null);
        // Removing the cooldown key lets the next start check run in full at once.
        mob.getPersistentData().remove(KEY_CHECK_CD);
        mob.getPersistentData().remove(KEY_PATH_RETRY);
    }

    private PathfinderMob findNearbyBuilder(ServerLevel level, Mob mob) {
        // Keeps the closest builder strictly under 400 squared. It skips this mob's own entry,
        // null behaviors, entities not found as PathfinderMob, dead entities or ones in another
        // level, and builders whose behavior says they are not working.
        PathfinderMob closest = null;
        double minDistanceSqr = SEARCH_SQR;
        UUID selfUUID = mob.getUUID();

        for (Map.Entry<UUID, PathBuildingBehavior> entry : GoalTracker.BEHAVIORS.entrySet()) {
            if (entry.getKey().equals(selfUUID)) continue;
            
            PathBuildingBehavior behavior = entry.getValue();
            if (behavior == null) continue;
            
            Entity entity = level.getEntity(entry.getKey());
            if (!(entity instanceof PathfinderMob builder)) continue;
            if (!builder.isAlive() || builder.level() != level) continue;
            if (!behavior.isWorking(builder)) continue;

            double distSqr = builder.distanceToSqr(mob);
            if (distSqr < minDistanceSqr) {
                minDistanceSqr = distSqr;
                closest = builder;
            }
        }

        return closest;
    }
}
