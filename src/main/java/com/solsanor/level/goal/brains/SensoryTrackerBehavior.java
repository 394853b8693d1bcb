/*
 * Sends a mob that has no live target toward things it notices: a wounded player's blood scent, a
 * held or nearby light in the dark, or a sound reported from outside. checkExtraStartConditions
 * runs the active scans on a random cooldown and stores the chosen block in targetPos, with a
 * memory span in memoryTicks. tick paths to that block, counts memory down, and watches for the
 * mob getting stuck or arriving. While the behavior runs, the instance sits in the static REGISTRY
 * under the mob's UUID, which is how onReceiveSound reaches it; start adds it, and stop removes it
 * and clears the target.
 */
package com.solsanor.level.goal.brains;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SensoryTrackerBehavior extends Behavior<Mob> {
    /**
     * Keyed by mob UUID and filled only between start and stop, so a mob hears sounds only while
     * this behavior is running.
     */
    public static final Map<UUID, SensoryTrackerBehavior> REGISTRY = new ConcurrentHashMap<>();

    private BlockPos targetPos;
    /**
     * Counted down on every start check; a scan happens only when it reaches zero or below, after
     * which it is reset to a value from 15 to 24.
     */
    private int scanCooldown;

    // 记忆持续时间 (Tick)
    // 声音 6 秒，血腥味 10 秒，光源 8 秒
    private int memoryTicks;

    // 卡死检测
    private Vec3 lastPosition = Vec3.ZERO;
    /**
     * Grows by 10 at each stuck check. At 40, which is four stuck checks in a row, canStillUse
     * ends the behavior.
     */
    private int stuckTicks;

    /**
     * No memory requirements; 200 is the duration in ticks handed to Behavior.
     */
    public SensoryTrackerBehavior() {
        // 不需要任何记忆条件
        super(Map.of(), 200);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // A live target leaves the mob to combat, so tracking never starts.
        if (mob.getTarget() != null && mob.getTarget().isAlive()) return false;

        // 1. 冷却期间：如果有缓存的目标点，保持追逐
        // 冷却结束后执行一次主动扫描 (嗅觉/视觉)
        if (--scanCooldown > 0) {
            // Between scans, a previously stored position is enough to let the behavior start.
            return targetPos != null;
        }

        scanCooldown = 15 + mob.getRandom().nextInt(10);

        // 2. 嗅觉检测 (血腥味) - 优先级最高
        if (tryDetectBloodScent(level, mob)) {
            // Scent takes precedence over light because it is tried first, and each kind of
            // detection sets its own memory length.
            this.memoryTicks = 200; // 记住气味 10秒
            return true;
        }

        // 3. 视觉检测 (光源) - 兜底手段
        if (tryDetectLightSources(level, mob)) {
            this.memoryTicks = 160; // 记住光 8秒
            return true;
        }

        // 如果当前没有任何新发现，检查之前有没有记忆
        return targetPos != null;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // 如果有攻击目标，强制停止追踪逻辑（交给战斗AI）
        if (mob.getTarget() != null && mob.getTarget().isAlive()) return false;

        // 维持追踪条件：
        // 1. 有目标点
        // 2. 记忆没过期
        // 3. 导航没结束
        // 4. 不卡死
        return this.targetPos != null &&
                this.memoryTicks > 0 &&
                !mob.getNavigation().isDone() &&
                this.stuckTicks < 40;
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        this.stuckTicks = 0;
        this.lastPosition = mob.position();

        // 注册：使该 Mob 能接收声音回调
        REGISTRY.put(mob.getUUID(), this);
        triggerNavigation(mob);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        if (this.targetPos == null) return;

        // 记忆衰减
        if (this.memoryTicks > 0) this.memoryTicks--;

        // 卡死检测 (每 10 tick 查一次位移)
        if (mob.tickCount % 10 == 0) {
            // Moving less than 0.1 blocks over 10 ticks counts as stuck, since 0.01 is a squared
            // distance.
            if (mob.position().distanceToSqr(this.lastPosition) < 0.01) {
                this.stuckTicks += 10;
            } else {
                this.stuckTicks = 0;
            }
            this.lastPosition = mob.position();
        }

        // 周期性重新规划路径
        if (mob.tickCount % 20 == 0) {
            // Calling moveTo again every 20 ticks picks up a targetPos changed by a sound and
            // replans the path.
            triggerNavigation(mob);
        }

        // 视线锁定：看向目标点
        mob.getLookControl().setLookAt(targetPos.getX() + 0.5, targetPos.getY() + 0.5, targetPos.getZ() + 0.5, 30f, 30f);

        // 到达判定：如果距离小于2格，视为到达，直接结束
        if (mob.blockPosition().closerThan(this.targetPos, 2.0)) {
            // closerThan compares block positions, so arriving means being within 2 blocks of the
            // target block. doStop runs stop, which clears targetPos and deregisters the mob.
            this.doStop(level, mob, gameTime);
        }
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        this.targetPos = null;
        this.memoryTicks = 0;
        this.stuckTicks = 0;
        mob.getNavigation().stop();
        // 注销
        REGISTRY.remove(mob.getUUID());
    }

    /**
     * 强制导航
     */
    private void triggerNavigation(Mob mob) {
        if (this.targetPos != null) {
            mob.getNavigation().moveTo(
                    this.targetPos.getX() + 0.5,
                    this.targetPos.getY(),
                    this.targetPos.getZ() + 0.5,
                    1.0
            );
        }
    }

    // =========================================================
    // 听觉接口 (Public Static Callback)
    // =========================================================
    public static void onReceiveSound(Zombie zombie, BlockPos soundPos, double baseRange) {
        // Any existing target, alive or not, blocks hearing, and only zombies reach this entry
        // point.
        if (zombie.getTarget() != null) return; // 已经有目标了，不听声音
        SensoryTrackerBehavior behavior = REGISTRY.get(zombie.getUUID());
        if (behavior != null) {
            behavior.handleSound(zombie, soundPos, baseRange);
        }
    }

    private void handleSound(Mob mob, BlockPos soundPos, double baseRange) {
        // 1. 距离衰减计算 (模拟听力阈值)
        double distanceSqr = mob.blockPosition().distSqr(soundPos);
        // 简单的环境修正：如果声源被羊毛等隔绝，衰减极大
        double maxRange = baseRange;
        if (isMuffledBlock(mob.level(), soundPos) || isMuffledBlock(mob.level(), soundPos.below())) {
            maxRange *= 0.15; // 声源处或下方为消音方块，声音衰减 85%
        }
        // Muffling shrinks the range: a base of 16 becomes 2.4, so a muffled sound 10 blocks away
        // is ignored.
        if (distanceSqr > maxRange * maxRange) return; // 太远听不见
        // 2. 概率判定 (越近越容易听到，远处边缘容易错过)
        double distance = Math.sqrt(distanceSqr);
        // The chance falls linearly with distance: with a base of 16, a sound 4 blocks away is
        // heard with chance 0.75, and at the edge the chance is 0.
        double chance = 1.0 - (distance / maxRange);
        if (mob.getRandom().nextDouble() < chance) {
            // 听到了！记录新目标
            this.targetPos = soundPos;
            // 听觉刺激留存 6 秒
            this.memoryTicks = 120;
            this.stuckTicks = 0; // 重置卡死计数
            this.lastPosition = mob.position();
            // A new sound replaces any earlier point and resets memory and stuck tracking, so the
            // running behavior switches to it at once.
            triggerNavigation(mob);
        }
    }

    private boolean isMuffledBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.is(BlockTags.WOOL) ||
                state.is(BlockTags.WOOL_CARPETS) ||
                state.is(Blocks.DRAGON_EGG) ||
                state.is(BlockTags.BEDS); // 床有垫子
    }

    // =========================================================
    // 嗅觉检测 (Blood Scent)
    // =========================================================
    private boolean tryDetectBloodScent(ServerLevel level, Mob mob) {
        // 扫描16格内的玩家
        List<Player> players = level.getEntitiesOfClass(Player.class, mob.getBoundingBox().inflate(16.0));

        // The search area is a box inflated by 16, so players outside it are never found, even
        // when their scent radius would reach the mob.
        for (Player player : players) {
            if (player.isCreative() || player.isSpectator()) continue;

            float healthPercent = player.getHealth() / player.getMaxHealth();
            // 接近满血不散发气味
            if (healthPercent >= 0.95f) continue;

            // Players at 95% health or more are skipped. The scent radius grows as health drops:
            // at half health it is 10 blocks, and a player 4 blocks away is smelled with chance
            // 0.6.
            double dist = mob.distanceTo(player);

            // --- 核心算法：血腥味浓度 ---
            // 受伤越重，气味半径越大（最大 20 格）

            double scentRadius = 20.0 * (1.0f - healthPercent);

            if (dist <= scentRadius) {
                // 概率判定：距离越近概率越高
                double chance = 1.0 - (dist / scentRadius);
                // Below 30% health the chance gains 0.2; at 20% health the radius is 16, and at 12
                // blocks the chance of 0.25 becomes 0.45.
                if (healthPercent < 0.3f) chance += 0.2; // 濒死加成
                if (mob.getRandom().nextDouble() < chance) {
                    // The first qualifying player in list order wins, and only that player's block
                    // at this moment is stored, not the player.
                    this.targetPos = player.blockPosition(); // 标记位置
                    return true;
                }
            }
        }
        return false;
    }

    // =========================================================
    // 视觉检测 (Light Sources in Dark)
    // =========================================================
    private boolean tryDetectLightSources(ServerLevel level, Mob mob) {
        // Light draws attention only when the mob itself stands in darkness; raw brightness above
        // 7 ends the scan.
        BlockPos myPos = mob.blockPosition();

        // 1. 如果自己周围本来就很亮，就不去搜哪里亮了
        if (level.getMaxLocalRawBrightness(myPos) > 7) return false;

        // 2. 扫描玩家手持物品
        List<Player> players = level.getEntitiesOfClass(Player.class, mob.getBoundingBox().inflate(12.0));
        for (Player player : players) {
            if (player.isCreative() || player.isSpectator()) continue;

            if (isHoldingLightSource(player)) {
                // 距离越近，越容易发现光源
                double dist = mob.distanceTo(player);
                // The chance falls from 1 next to the player to 0 at 12 blocks, and line of sight
                // is checked only after the roll passes.
                double chance = 1.0 - (dist / 12.0);

                // 必须视线无阻挡 (看到火把)
                if (mob.getRandom().nextDouble() < chance && mob.getSensing().hasLineOfSight(player)) {
                    this.targetPos = player.blockPosition();
                    return true;
                }
            }
        }

        // 3. 扫描环境光源 (简单的抽样扫描，避免遍历体素)
        // 每次只随机采样少量点
        int searchRadius = 8;
        for (int i = 0; i < 5; i++) { // 采样5个点
            // nextInt(16) - 8 gives horizontal offsets from -8 to 7 and vertical ones from -2 to
            // 1, so the sampled box sits slightly off-centre.
            int rx = myPos.getX() + mob.getRandom().nextInt(searchRadius * 2) - searchRadius;
            int ry = myPos.getY() + mob.getRandom().nextInt(4) - 2; // 上下搜寻范围小一点
            int rz = myPos.getZ() + mob.getRandom().nextInt(searchRadius * 2) - searchRadius;

            BlockPos testPos = new BlockPos(rx, ry, rz);
            BlockState state = level.getBlockState(testPos);

            // 只有光照等级 > 10 的方块才引起注意
            if (state.getLightEmission() > 10) {
                // 必须能看到（地形可见性检测）才能被发现
                // A solid light block stops the ray at its own face, which counts as seen.
                BlockHitResult hit = level.clip(new ClipContext(mob.getEyePosition(1.0f), Vec3.atCenterOf(testPos), ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mob));
                // Only sources emitting more than 10 reach this test. Any other block hit first by
                // the ray hides the light.
                if (hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(testPos)) {
                    this.targetPos = testPos;
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isHoldingLightSource(Player player) {
        ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
        ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
        return isLightItem(main) || isLightItem(off);
    }

    private boolean isLightItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // 火把、灯笼、灵魂火把、荧石
        return stack.is(Items.TORCH) || stack.is(Items.LANTERN) || stack.is(Items.SOUL_TORCH) || stack.is(Items.GLOWSTONE);
    }
}
