/*
 * Brain behavior for a Mob that has a live attack target and no block-target memories, and whose
 * target can be reached by a flying path but not by a ground path. When that holds, it summons a
 * FlyingEntity at the mob's block and schedules the mob to ride it. Control is shared through
 * ActionArbiter under the FLY driver and through AirborneTracker keyed by UUID: start claims and
 * marks, and stop releases and clears. Three integer counters in the mob's persistent data pace
 * the work: a path-check cooldown, a five-tick mount wait, and a 40-tick landing check. Stop
 * dismounts the mob, grants slow falling and removes all three counters.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.path.FlyNodeEvalRider;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.entity.FlyingEntity;
import com.solsanor.mixin.IMobEntityMixin;
import com.solsanor.utils.ModUtils;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 飞行骑乘行为 —— 让生物骑上 FlyingEntity 飞行以接近地面无法到达的目标实体。
 */
public class FlyRidingBehavior extends Behavior<Mob> {

    private static final boolean VERBOSE = false;

    private static final Logger LOGGER = LoggerFactory.getLogger("SolsaNor/FlyRiding");
    private static final String TAG = "[FlyRidingBehavior]";

    /**
     * Each key names a per-mob integer counter in persistent data; getInt yields 0 for a missing
     * key, so an absent counter reads as idle.
     */
    private static final String KEY_MOUNT_WAIT = ModUtils.KeyWraps("fly_mount_wait");
    private static final String KEY_PATH_CHECK = ModUtils.KeyWraps("fly_path_check");
    private static final String KEY_FLY_DELAY = ModUtils.KeyWraps("fly_delay");

    public FlyRidingBehavior() {
        // The single duration value sets both the minimum and maximum run time, so a run ends
        // after 1200 ticks even while canStillUse still holds.
        super(
                // 攻击目标存在，且以下方块目标记忆全部缺失时才可运行
                Map.of(
                        MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT,
                        ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), MemoryStatus.VALUE_ABSENT,
                        ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), MemoryStatus.VALUE_ABSENT,
                        ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(), MemoryStatus.VALUE_ABSENT
                ),
                1200
        );
        LOGGER.info("{} ✅ 加载成功 (behavior instance created, maxDuration=1200 ticks)", TAG);
    }


    @Override
    protected boolean checkExtraStartConditions(@NotNull ServerLevel level, Mob mob) {
        // 骑行中保持仲裁所有权
        if (mob.getVehicle() instanceof FlyingEntity) {
            // A mob already riding skips every target and path test; starting then depends only on
            // winning the arbiter.
            return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.FLY);
        }
        // mount-wait 期间保持仲裁所有权
        if (mob.getPersistentData().getInt(KEY_MOUNT_WAIT) > 0) {
            return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.FLY);
        }

        // 交给 AirborneTracker —— 已在空中的生物不再抢占 FLY
        if (AirborneTracker.isAirborne(mob.getUUID())) return false;

        Brain<?> brain = mob.getBrain();
        if (brain.hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())
                || brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                || brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) return false;

        LivingEntity target = brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // The target's block must also lie inside the mob's restriction area.
        if (target == null || !target.isAlive() || !mob.isWithinRestriction(target.blockPosition())) return false;

        // 路径检查冷却：计算一次路径后跳过接下来的 25 次检查
        int checkWait = mob.getPersistentData().getInt(KEY_PATH_CHECK);
        // Example: after a path check the counter is 25, the next 25 calls count it down to 0 and
        // return false, and the 26th call computes paths again; earlier returns leave the counter
        // untouched.
        if (checkWait > 0) {
            mob.getPersistentData().putInt(KEY_PATH_CHECK, checkWait - 1);
            return false;
        }
        // The cooldown is reset before the check, so a failed check waits just as long as a
        // successful one.
        mob.getPersistentData().putInt(KEY_PATH_CHECK, 25);
        // 仅当当前不处于骑乘状态，且地面路径不可达但飞行路径可达时启动
        if (!mob.isPassenger() && checkCanFly(mob, target)) {
            boolean claimed = ActionArbiter.tryClaim(mob, ActionArbiter.Driver.FLY);
            LOGGER.info("{} [{}] ✅ 飞行条件成立，仲裁结果={}", TAG, mob.getUUID(), claimed);
            return claimed;
        }

        return false;
    }

    @Override
    protected boolean canStillUse(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        // 必须仍是 FLY
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.FLY)) return false;
        // 出现方块目标记忆时停止
        Brain<?> brain = mob.getBrain();
        // Order matters: arbiter ownership is tested first, then block memories, and only then may
        // the mount wait keep the behavior alive.
        if (brain.hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())
                || brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                || brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) return false;

        // mount-wait 期间强制继续，确保 FlyingEntity 有时间生成
        if (mob.getPersistentData().getInt(KEY_MOUNT_WAIT) > 0) {
            // Without this branch the behavior would stop on the first check after start, because
            // the scheduled ride has not happened yet.
            return true;
        }

        return mob.getVehicle() instanceof FlyingEntity vehicle && vehicle.isAlive();
    }

    @Override
    protected void start(@NotNull ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.FLY);
        AirborneTracker.tryMark(mob.getUUID());
        LOGGER.info("{} [{}] ▶ 行为启动", TAG, mob.getUUID());

        // 召唤飞行坐骑（如果还没有）
        if (!(mob.getVehicle() instanceof FlyingEntity)) {
            FlyingEntity summon = new FlyingEntity(level);
            BlockPos pos = mob.blockPosition();
            // The mount is centered on the mob's block and copies its yaw and pitch.
            summon.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, mob.getYRot(), mob.getXRot());
            // On failure nothing is spawned and no mount wait is set, so canStillUse fails at once
            // and stop applies slow falling.
            if (summon.doesntCollideWithRidden(mob)) {
                level.addFreshEntity(summon);
                summon.scheduledRide(mob);
                mob.getPersistentData().putInt(KEY_MOUNT_WAIT, 5);
                LOGGER.info("{} [{}] ✅ 飞行坐骑召唤成功 @ {}", TAG, mob.getUUID(), pos);
            } else {
                LOGGER.warn("{} [{}] ❌ 飞行坐骑召唤失败：doesntCollideWithRidden=false @ {}", TAG, mob.getUUID(), pos);
            }
        }
    }

    @Override
    protected void tick(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        // mount-wait 期间等待 FlyingEntity 生成，不执行其他逻辑
        int mountWait = mob.getPersistentData().getInt(KEY_MOUNT_WAIT);
        // Example: the wait starts at 5; each tick writes 4, 3, 2, 1, 0 and returns; after that
        // canStillUse requires an actual living FlyingEntity vehicle.
        if (mountWait > 0) {
            mob.getPersistentData().putInt(KEY_MOUNT_WAIT, mountWait - 1);
            return;
        }

        // 骑乘期间每 40 tick 做一次降落检查
        Entity vehicle = mob.getVehicle();
        if (!(vehicle instanceof FlyingEntity summon) || !summon.isAlive()) {
            return;
        }

        // The counter rises once per riding tick. At 40 the landing test runs and the counter
        // returns to 0, so the test runs every 40 ticks.
        int flyDelay = mob.getPersistentData().getInt(KEY_FLY_DELAY) + 1;
        if (flyDelay >= 40) {
            if (isOnLand(mob)) {
                // After the dismount, canStillUse fails once the mob no longer rides a
                // FlyingEntity, and that ends the behavior.
                summon.scheduledDismount();
            }
            flyDelay = 0;
        }
        mob.getPersistentData().putInt(KEY_FLY_DELAY, flyDelay);
    }

    @Override
    protected void stop(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        LOGGER.info("{} [{}] ■ 行为停止 (gameTime={})", TAG, mob.getUUID(), gameTime);
        ActionArbiter.release(mob, ActionArbiter.Driver.FLY);
        // 拆除飞行坐骑
        if (mob.getVehicle() instanceof FlyingEntity mount) {
            mount.scheduledDismount();
        }
        // 给予缓降效果，避免坠落伤害
        mob.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 1));
        // Removing the path-check counter too means the next start check computes paths
        // immediately instead of waiting out an old cooldown.
        mob.getPersistentData().remove(KEY_MOUNT_WAIT);
        mob.getPersistentData().remove(KEY_FLY_DELAY);
        mob.getPersistentData().remove(KEY_PATH_CHECK);
        AirborneTracker.clear(mob.getUUID());
    }


    /**
     * 检查地面路径不可达但飞行路径可达。
     */
    private boolean checkCanFly(Mob mob, LivingEntity target) {
        // 水下、离地或正在移动时直接返回 false
        if (mob.isUnderWater() || !mob.onGround()
                || Math.abs(mob.xxa) > 0.005 || Math.abs(mob.zza) > 0.005) return false;

        // 地面路径可达 → 不需要飞行
        Path groundPath = mob.getNavigation().createPath(target, 1);
        boolean groundReachable = groundPath != null && groundPath.canReach();
        if (groundReachable) {
            LOGGER.info("{} [{}] ✘ 地面路径可达，无需飞行", TAG, mob.getUUID());
            return false;
        }

        // 地面路径不可达 → 检查飞行路径
        PathNavigation flyNav = createFlyNavigator(mob);
        Path flyPath = flyNav.createPath(target, 1);
        boolean flyReachable = flyPath != null && flyPath.canReach();
        if (flyReachable) {
            LOGGER.info("{} [{}] ✅ 飞行路径可达 (groundReachable=false, flyReachable=true)", TAG, mob.getUUID());
        } else {
            LOGGER.info("{} [{}] ❌ 飞行路径不可达 (groundReachable=false, flyReachable=false)", TAG, mob.getUUID());
        }
        return flyReachable;
    }

    /**
     * 降落检测 —— 脚下有实体方块，或可经地面路径到达攻击目标。
     */
    private boolean isOnLand(Mob mob) {
        BlockPos below = mob.blockPosition().below();
        // A solid block directly below counts as landed with no path query.
        if (mob.level().getBlockState(below).isSolid()) return true;

        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null) return false;

        // A target already within attack range ends the test here, skipping the ground-path query.
        if (BehaviorUtils.isWithinAttackRange(mob, target, 0)) {
            return mob.level().getBlockState(below).isSolid();
        }

        // Ground reachability uses the navigator from the mixin accessor, not getNavigation. If
        // the mob lacks the mixin or the navigator is null, the result is false.
        if (mob instanceof IMobEntityMixin mixinMob) {
            PathNavigation trueNav = mixinMob.getTrueNavigator();
            if (trueNav != null) {
                Path groundPath = trueNav.createPath(target, 1);
                return groundPath != null && groundPath.canReach();
            }
        }

        return false;
    }

    private PathNavigation createFlyNavigator(Mob mob) {
        return new FlyingPathNavigation(mob, mob.level()) {
            @Override
            @NotNull
            protected PathFinder createPathFinder(int maxVisitedNodes) {
                // Node evaluation uses FlyNodeEvalRider with doors passable, and the search cap is
                // fixed at 512 visited nodes whatever value is passed in.
                nodeEvaluator = new FlyNodeEvalRider();
                nodeEvaluator.setCanPassDoors(true);
                return new PathFinder(this.nodeEvaluator, 512);
            }

            @Override
            @Nullable
            protected Path createPath(@NotNull Set<BlockPos> targets, int regionOffset,
                                       boolean offsetUpward, int accuracy, float followRange) {
                // Accuracy is forced to 4 and the follow range is cut by 2; for example, a range
                // of 16 searches within 14.
                return super.createPath(targets, regionOffset, offsetUpward, 4, followRange - 2.0f);
            }

            @Override
            public boolean isStableDestination(@NotNull BlockPos blockPos) {
                // Every block counts as a valid destination, so paths may end in open air.
                return true;
            }
        };
    }
}
