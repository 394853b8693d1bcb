/*
 * Makes a mob hop once when lit thrown TNT or projectiles are near, or when it has gone many
 * checks without a usable path to a target within 10 blocks. checkExtraStartConditions makes every
 * decision and claims the JUMP driver from ActionArbiter only after it has chosen to jump. start
 * sets the velocity and the AirborneTracker mark. With a one-tick duration and canStillUse always
 * false, stop follows at once: it releases the claim, resets the no-path counter and sets a
 * 40-check cooldown. The counters live in the mob's persistent data.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.register.entity.item.entity.ThrownTNTEntity;
import com.solsanor.utils.ModUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.phys.Vec3;

public class JumpBehavior extends Behavior<Mob> {
    private final static String KEY_COOLDOWN = "JumpBehaviorCD";
    private final static String KEY_NO_PATH_TICKS = "JumpNoPathTicks";
    private static final int COOLDOWN_TICKS = 40;

    public JumpBehavior() {
        // No memory requirements; a duration of 1 means the behavior is stopped right after it
        // starts.
        super(Map.of(), 1);
    }

    private int getCooldown(Mob mob) {
        return mob.getPersistentData().getInt(KEY_COOLDOWN);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_COOLDOWN, val);
    }

    private int getNoPathTicks(Mob mob) {
        return mob.getPersistentData().getInt(KEY_NO_PATH_TICKS);
    }

    private void setNoPathTicks(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_NO_PATH_TICKS, val);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        if (!mob.onGround()) return false;

        if (AirborneTracker.isAirborne(mob.getUUID())) {
            return false;
        }

        // 远程攻击锁定期间不跳跃
        if (mob.getPersistentData().getBoolean(ModUtils.KeyWraps("ranged_attack_lock"))) {
            return false;
        }

        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.JUMP)) {
            return false;
        }

        // Only checks that pass the gates above decrement this, so the 40 counts start checks, not
        // ticks.
        int cd = getCooldown(mob);
        if (cd > 0) {
            setCooldown(mob, cd - 1);
            return false;
        }

        // The TNT and projectile triggers come before the target test, so they fire even with no
        // target; the hop then goes straight up.
        if (isTNTNearby(level, mob)) {
            return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.JUMP);
        }

        if (shouldDodgeProjectiles(level, mob)) {
            return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.JUMP);
        }

        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;

        net.minecraft.world.level.pathfinder.Path path = mob.getNavigation().getPath();
        // A path counts only if it exists, is unfinished and navigation is not stuck; any such
        // path resets the streak to zero.
        boolean hasPath = path != null && !path.isDone() && !mob.getNavigation().isStuck();

        if (hasPath) {
            setNoPathTicks(mob, 0);
            return false;
        } else {
            int noPathTicks = getNoPathTicks(mob) + 1;
            setNoPathTicks(mob, noPathTicks);
            
            double distSq = mob.distanceToSqr(target);
            // distSq < 100 means within 10 blocks. The streak keeps growing while the roll fails,
            // so from the 16th pathless check onward each check has a 20% chance.
            if (distSq < 100.0 && noPathTicks > 15) { // 连续超过 15 次判定无路径就去跳
                // 约 20% 机率
                if (mob.getRandom().nextInt(100) < 20) {
                    // If tryClaim refuses, no jump starts and the streak is kept.
                    return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.JUMP);
                }
            }
        }

        return false;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        return false; // 开启后只做一次瞬间的弹跳动作
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.JUMP);

        mob.setJumping(true);
        LivingEntity target = mob.getTarget();
        
        double diffY = target != null ? target.getY() - mob.getY() : 0.0;
        double diffX = target != null ? target.getX() - mob.getX() : 0.0;
        double diffZ = target != null ? target.getZ() - mob.getZ() : 0.0;
        
        Vec3 vec = new Vec3(diffX, diffY, diffZ);
        if (vec.lengthSqr() > 0.001) {
            // The 3D unit direction to the target is scaled to 0.3, with 0.25 added upward. A
            // target 4 blocks away on level ground gives (0.3, 0.25, 0) toward it, and one
            // straight above gives (0, 0.55, 0).
            vec = vec.normalize().scale(0.3).add(0, 0.25, 0);
            mob.setDeltaMovement(vec);
        } else {
            // Used when there is no target, or one within about 0.03 blocks, where no direction
            // can be taken.
            mob.setDeltaMovement(0.0, 0.3, 0.0);
        }
        AirborneTracker.tryMark(mob.getUUID());
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.release(mob, ActionArbiter.Driver.JUMP);
        // 重置无路径计时器
        setNoPathTicks(mob, 0);
        
        // 设置跳跃冷却
        setCooldown(mob, COOLDOWN_TICKS);
    }

    private boolean isTNTNearby(ServerLevel level, Mob mob) {
        // 检测 5 格范围内引信仍在燃烧的投掷 TNT
        List<ThrownTNTEntity> tnts =
                level.getEntitiesOfClass(ThrownTNTEntity.class, mob.getBoundingBox().inflate(5.0));
        for (var t : tnts) {
            // Only TNT that is still alive with fuse left counts; the search box grows by 5 blocks
            // in every direction.
            if (t.isAlive() && t.getFuse() > 0) return true;
        }
        return false;
    }

    private boolean shouldDodgeProjectiles(ServerLevel level, Mob mob) {
        // 简单处理：5.0 范围内存在投掷物时，有 8% 机率跳跃躲避
        List<ThrowableProjectile> proj =
                level.getEntitiesOfClass(ThrowableProjectile.class, mob.getBoundingBox().inflate(5.0));
        if (!proj.isEmpty()) {
            // Rolls 8% on each check while any throwable projectile is in the box, whoever threw
            // it.
            return mob.getRandom().nextInt(100) < 8;
        }
        return false;
    }
}
