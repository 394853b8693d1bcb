/*
 * Runs a Brain behavior only while the mob is in water or lava, and ends it as soon as the mob is
 * in neither. Each tick it takes one of two paths. With a live target, it re-requests a path at
 * random intervals and adds vertical nudges toward the target's height. With no target, it keeps
 * the head at the surface and drifts. The re-path countdown is stored in the mob's persistent
 * data, not in this instance. It is zeroed by start and removed by stop.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.phys.Vec3;

/**
 * Brain 游泳行为。
 * <p>
 * 当 Mob 在水中或岩浆中时，此行为接管移动控制，让其游向目标。
 * 当 Mob 不在水中或岩浆中时，此行为立即停止。
 * </p>
 */
public class SwimBehavior extends Behavior<Mob> {

    private static final String KEY_PATH_DELAY = ModUtils.KeyWraps("swim_path_delay");
    private final double speedModifier;

    public SwimBehavior(double speedModifier) {
        super(Map.of(), 1200); // 无内存要求, 最大持续时间 60 秒
        this.speedModifier = speedModifier;
    }

    /**
     * A missing key reads as 0, so a mob with no stored countdown requests a path on its first
     * chase tick.
     */
    private int getPathDelay(Mob mob) {
        return mob.getPersistentData().getInt(KEY_PATH_DELAY);
    }
    private void setPathDelay(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_PATH_DELAY, val);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        return mob.isInWater() || mob.isInLava();
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // 当 Mob 离开水面时, 立即结束此行为
        return mob.isInWater() || mob.isInLava();
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        // Zero makes the first tickWithTarget compute -1 and issue moveTo at once.
        setPathDelay(mob, 0);
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        mob.getNavigation().stop();
        // Removing the key keeps the countdown out of the mob's saved data once swimming ends.
        mob.getPersistentData().remove(KEY_PATH_DELAY);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();

        if (target != null && target.isAlive()) {
            tickWithTarget(mob, target);
        } else {
            tickFloatUp(mob);
        }
    }

    /**
     * 无目标漂浮：向随机方向和水面游动
     */
    private void tickFloatUp(Mob mob) {
        // 随机跳跃（80% 概率）
        if (mob.getRandom().nextFloat() < 0.8F) {
            mob.getJumpControl().jump();
        }

        // 保持在水面：如果头在水下，施加向上浮力
        boolean headUnderwater = mob.isUnderWater();
        Vec3 movement = mob.getDeltaMovement();
        if (headUnderwater) {
            // Only raises a slower upward speed: y = -0.1 becomes 0.04, while y = 0.1 is left
            // alone.
            mob.setDeltaMovement(movement.x, Math.max(movement.y, 0.04), movement.z);
        } else {
            // 头在水面上时衰减垂直速度
            mob.setDeltaMovement(movement.x, movement.y * 0.8, movement.z);
        }

        // 偶尔随机转向（约每 50 tick = 2.5 秒触发）
        if (mob.getRandom().nextFloat() < 0.02F) {
            // Adds a 0.02-block horizontal push in a random direction, built from the movement
            // read before this tick's vertical change.
            float angle = mob.getRandom().nextFloat() * (float)(Math.PI * 2);
            mob.setDeltaMovement(
                    movement.x + Math.cos(angle) * 0.02,
                    movement.y,
                    movement.z + Math.sin(angle) * 0.02
            );
        }
    }

    /**
     * 有目标追击：直接向目标方向游动
     */
    private void tickWithTarget(Mob mob, LivingEntity target) {
        // 面向目标
        mob.getLookControl().setLookAt(target, 30f, 30f);

        // Decrements, then re-paths when the count reaches 0 or below. After a reset to 10-19,
        // moveTo runs again exactly that many ticks later; for example, 12 counts down 11..0 over
        // the next 12 ticks.
        int pathDelay = getPathDelay(mob) - 1;
        if (pathDelay <= 0) {
            pathDelay = 10 + mob.getRandom().nextInt(10);
            mob.getNavigation().moveTo(target, speedModifier);
        }
        setPathDelay(mob, pathDelay);

        // 垂直方向：尝试调整到目标高度
        double dy = target.getY() - mob.getY();
        Vec3 movement = mob.getDeltaMovement();
        boolean headUnderwater = mob.isUnderWater();

        // The target is more than 0.5 blocks above, so rise by 0.04 × speedModifier per tick. The
        // later branches sink only while the head is in the air, hold a minimum rise of 0.02
        // inside the ±0.5 band when submerged, and otherwise damp vertical speed by 0.8.
        if (dy > 0.5) {
            mob.setDeltaMovement(movement.x, movement.y + 0.04 * speedModifier, movement.z);
            if (mob.getRandom().nextFloat() < 0.5F) {
                mob.getJumpControl().jump();
            }

        } else if (dy < -0.5 && !headUnderwater) {
            mob.setDeltaMovement(movement.x, movement.y - 0.03 * speedModifier, movement.z);

        } else if (headUnderwater && dy >= -0.5 && dy <= 0.5) {
            mob.setDeltaMovement(movement.x, Math.max(movement.y, 0.02), movement.z);

        } else {
            mob.setDeltaMovement(movement.x, movement.y * 0.8, movement.z);
        }

        // 防卡死：速度极小时面朝方向施加微弱推力（保留上面刚调整的垂直速度）
        if (movement.horizontalDistanceSqr() < 0.001) {
            Vec3 look = mob.getLookAngle();
            mob.setDeltaMovement(
                    movement.x + look.x * 0.02,
                    mob.getDeltaMovement().y,
                    movement.z + look.z * 0.02
            );
        }
    }
}
