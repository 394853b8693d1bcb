/*
 * Drives a zombie with a live target, whose m_21205_ stack matches Items.f_42594_, to reach
 * targets above it or across gaps by placing blocks and digging through obstructions. The start
 * and continue checks decide when the goal runs. Each call of m_8037_ either advances a dig in
 * progress, waits out actionCooldown, or picks one action: mine the block in front of its head,
 * pillar up in place, step toward the target on a placed block, dig down, bridge a gap, or path
 * normally. The dig state, the cooldown and the stuck counter are shared by these methods and
 * cleared in m_8041_.
 */
package com.solsanor.level.entity.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class ZombieStairwayGoal extends Goal {
    private final Zombie zombie;
    private LivingEntity target;
    private final double speedModifier;

    /**
     * Non-null only while a dig is in progress; m_8037_ then hands every tick to updateMining
     * until it is cleared.
     */
    private BlockPos miningPos = null;
    private int miningTick = 0;
    /**
     * Number of ticks a dig needs, set by startMining from the block's value; miningTick counts up
     * toward it.
     */
    private int requiredMiningTick = 0;
    /**
     * Ticks to wait before choosing the next action, set after placing, jumping or breaking. It is
     * counted down only in m_8037_ when no dig is running, and while positive it keeps the start
     * and continue checks true.
     */
    private int actionCooldown = 0;
    /**
     * Rises on each tick the zombie is blocked or m_26577_ holds, and otherwise falls by one,
     * never below zero.
     */
    private int stuckTime = 0; // 卡死检测计时器

    private static final int BREAK_SPEED_MODIFIER = 5;

    public ZombieStairwayGoal(Zombie zombie, double speed) {
        this.zombie = zombie;
        this.speedModifier = speed;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        // Refreshes the cached target on every check, so m_8045_ also updates it through its call
        // to this method.
        this.target = this.zombie.m_5448_();
        if (this.target == null || !this.target.m_6084_()) return false;
        if (!this.zombie.m_21205_().m_150930_(Items.f_42594_)) return false;

        Path path = this.zombie.m_21573_().m_26570_();
        // Declines when a current path exists and passes both of its checks, leaving ordinary
        // navigation in charge.
        if (path != null && !path.m_77392_() && path.m_77403_()) return false;

        double dy = this.target.m_20186_() - this.zombie.m_20186_();
        // Uses the zombie's own y for the target point, so only the horizontal offset counts: a
        // target 1 block east and 3 up gives 1.0.
        double horizontalDistSqr = this.zombie.m_20275_(this.target.m_20185_(), this.zombie.m_20186_(), this.target.m_20189_());

        // 过滤：平视且在附近时不启动搭楼
        if (dy < 0.5 && horizontalDistSqr < 2.0) return false;

        // Starts if the target is more than 0.85 above, a two-deep drop lies ahead, the navigation
        // check holds, or a cooldown from an earlier run is still pending.
        return dy > 0.85 || isHeadingToGap() || this.zombie.m_21573_().m_26577_() || this.actionCooldown > 0;
    }

    @Override
    public boolean m_8045_() {
        if (!this.zombie.m_21205_().m_150930_(Items.f_42594_)) return false;
        if (this.target == null || !this.target.m_6084_()) return false;
        // 停止：已高出目标一格以上，或与目标水平距离极近
        if (this.zombie.m_146904_() > this.target.m_146904_() + 1 ||
                this.zombie.m_20275_(this.target.m_20185_(), this.zombie.m_20186_(), this.target.m_20189_()) <= 1.2) {
            return false;
        }
        // An active dig or a pending cooldown keeps the goal running even when the start check
        // would now fail.
        return this.miningPos != null || this.actionCooldown > 0 || this.m_8036_();
    }

    @Override
    public void m_8037_() {
        if (this.target == null) return;

        this.zombie.m_21563_().m_24960_(this.target, 30.0F, 30.0F);

        // A running dig takes the whole tick, so no other action and no stuck counting happens
        // until it ends.
        if (this.miningPos != null) {
            updateMining();
            return;
        }

        if (this.actionCooldown > 0) {
            this.actionCooldown--;
            return;
        }

        double dx = this.target.m_20185_() - this.zombie.m_20185_();
        double dz = this.target.m_20189_() - this.zombie.m_20189_();
        double dy = this.target.m_20186_() - this.zombie.m_20186_();
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);

        Direction moveDir = this.zombie.m_6350_(); // 获取僵尸面向
        // The block one above the feet position, in the facing direction.
        BlockPos headFrontPos = this.zombie.m_20183_().m_7494_().m_121945_(moveDir);

        // --- 核心动作分流 ---

        // 1. 优先头部撞击：无论是去追人还是自己上楼，头上有碍就拆
        if (shouldMine(headFrontPos)) {
            startMining(headFrontPos);
            return;
        }

        // 2. 垂直交互：上楼或下挖
        if (dy > 0.5) {
            // Within 1.1 blocks horizontally the zombie pillars in place; farther away it builds a
            // step toward the target.
            if (horizontalDist < 1.1) {
                // 距离很近，原地向上搭建
                buildUpwards();
            } else {
                // 距离较远，执行基于基本方向的搭建
                executeCardinalBuild(dx, dz);
            }
        } else if (dy < -1.5 && horizontalDist < 1.5) {
            // 目标在下方，拆除脚下方块
            BlockPos below = this.zombie.m_20183_().m_7495_();
            if (shouldMine(below)) startMining(below);
        } else {
            // 3. 平面路径处理
            handleStandardMovement();
        }

        // --- 卡死自救机制 ---
        if (this.zombie.f_19862_ || this.zombie.m_21573_().m_26577_()) {
            // Reached only on ticks that picked an action other than a head dig, so pillaring and
            // stepping ticks also count.
            this.stuckTime++;
            // 持续约 1.25 秒受阻或寻路结束时，尝试侧向脱困
            if (this.stuckTime > 25) {
                this.tryFindClearSpace();
                // Restarting the counter means the next sidestep needs another 26 qualifying
                // ticks.
                this.stuckTime = 0;
            }
        } else {
            this.stuckTime = Math.max(0, this.stuckTime - 1);
        }
    }

    /**
     * 基于基本方向的搭建逻辑 (NWSE)
     */
    private void executeCardinalBuild(double dx, double dz) {
        // Ties between |dx| and |dz| choose the z axis. For example, dx=3 and dz=-1 give EAST, and
        // if that step is blocked the side direction comes from dz, giving NORTH.
        BlockPos currentPos = this.zombie.m_20183_();
        // 确定玩家所在的主基本方向
        Direction primaryDir = (Math.abs(dx) > Math.abs(dz)) ?
                (dx > 0 ? Direction.EAST : Direction.WEST) :
                (dz > 0 ? Direction.SOUTH : Direction.NORTH);

        // 尝试沿主方向搭建台阶
        BlockPos stepPos = currentPos.m_121945_(primaryDir);
        // The area check runs first, so no placement is tried on a blocked spot; a failed
        // placement also falls through to the side step.
        if (isAreaClearForBuilding(stepPos) && placeAndMove(stepPos)) return;

        // 如果正前方被挡，寻找左右 90 度的基本方向侧向搭建绕过障碍
        Direction secondaryDir = (primaryDir.m_122434_() == Direction.Axis.X) ?
                (dz > 0 ? Direction.SOUTH : Direction.NORTH) :
                (dx > 0 ? Direction.EAST : Direction.WEST);

        BlockPos sideStepPos = currentPos.m_121945_(secondaryDir);
        if (isAreaClearForBuilding(sideStepPos)) {
            // If this side placement also fails, the tick ends with no action.
            placeAndMove(sideStepPos);
        }
    }

    /**
     * 原地向上搭建，头顶 n+2 受阻时拆除
     */
    private void buildUpwards() {
        BlockPos pos = this.zombie.m_20183_();

        // 脚下为空气且处于跳起状态（上升中或已高出方块底部 0.2）时垫方块
        if (this.zombie.m_9236_().m_8055_(pos).m_60795_() && !this.zombie.m_20096_() &&
                (this.zombie.m_20184_().f_82480_ > 0 || this.zombie.m_20186_() > pos.m_123342_() + 0.2)) {
            // The block goes into the feet position itself while the zombie is airborne, so it
            // ends up under the zombie.
            if (placeBlock(pos)) {
                // 给一个向上的速度，便于站上新放置的方块
                this.zombie.m_20256_(this.zombie.m_20184_().m_82520_(0, 0.1, 0));
                this.actionCooldown = 10;
                return;
            }
        }
        // 在地面且空间足够：原地起跳
        if (this.zombie.m_20096_() && isAreaClearForBuilding(pos)) {
            // The 3-tick cooldown lets the zombie leave the ground, so a later tick takes the
            // branch above and fills its feet position.
            this.zombie.m_21569_().m_24901_();
            this.actionCooldown = 3;
        }
        // 顶上有障碍：清理 n+2
        else if (!isAreaClearForBuilding(pos)) {
            // Only the block two above the feet is dug here, although the area check also fails
            // when the feet block or the block above is blocked.
            BlockPos obstruction = pos.m_6630_(2);
            if (shouldMine(obstruction)) startMining(obstruction);
        }
    }

    /**
     * 放置方块并向其移动
     */
    private boolean placeAndMove(BlockPos pos) {
        if (placeBlock(pos)) {
            // 寻路至新放置方块的中心
            applyClimbMovement(pos);
            // Holds off further actions for 12 ticks while the zombie paths onto the step.
            this.actionCooldown = 12;
            return true;
        }
        return false;
    }

    private void applyClimbMovement(BlockPos pos) {
        Vec3 center = pos.m_252807_();
        // 以较高速度寻路到台阶上
        this.zombie.m_21573_().m_26519_(center.f_82479_, center.f_82480_, center.f_82481_, this.speedModifier * 1.2);
    }

    /**
     * 逻辑检测：空气或可替换方块允许放置；确保放置点上方两格（n+1, n+2）无实心方块
     */
    private boolean isAreaClearForBuilding(BlockPos pos) {
        Level level = this.zombie.m_9236_();
        BlockState stateAtPos = level.m_8055_(pos);

        // 检查 1：位置是否适合放置（空气或可替换方块）
        if (!(stateAtPos.m_60795_() || stateAtPos.m_247087_())) {
            return false;
        }

        // 检查 2：放置点上方两格（n+1, n+2）是否无实心方块
        for (int i = 1; i <= 2; i++) {
            BlockPos above = pos.m_6630_(i);
            // 该位置必须是空气，或者非实心方块
            BlockState aboveState = level.m_8055_(above);
            if (!aboveState.m_60795_() && aboveState.m_280296_()) {
                return false; // 发现阻挡，不允许搭在这里
            }
        }

        return true;
    }

    private void handleStandardMovement() {
        if (isHeadingToGap()) {
            buildStrategicBridge();
        } else {
            // With no gap ahead, the zombie simply paths to the target at the configured speed.
            this.zombie.m_21573_().m_5624_(this.target, this.speedModifier);
        }
    }

    private void buildStrategicBridge() {
        BlockPos base = this.zombie.m_20183_().m_7495_();
        Direction targetDir = this.zombie.m_6350_();
        // The bridge block goes one below the feet, ahead in the facing direction, which extends
        // the floor over the gap.
        BlockPos p = base.m_121945_(targetDir);
        if (isAreaClearForBuilding(p) && placeAndMove(p)) {
            // Overrides the 12 set by placeAndMove, so a bridge step waits 10 ticks.
            this.actionCooldown = 10;
        }
    }

    private boolean isHeadingToGap() {
        Direction dir = this.zombie.m_6350_();
        BlockPos frontBelow = this.zombie.m_20183_().m_121945_(dir).m_7495_();
        // A gap needs both the block ahead and below and the one under it to pass m_46859_, so a
        // one-block dip is not bridged.
        return this.zombie.m_9236_().m_46859_(frontBelow) && this.zombie.m_9236_().m_46859_(frontBelow.m_7495_());
    }

    private void startMining(BlockPos pos) {
        BlockState state = this.zombie.m_9236_().m_8055_(pos);
        // Blocks with a negative value are refused here, as they are in shouldMine.
        if (state.m_60795_() || state.m_60800_(this.zombie.m_9236_(), pos) < 0) return;
        this.miningPos = pos;
        this.miningTick = 0;
        float hardness = state.m_60800_(this.zombie.m_9236_(), pos);
        // Values below 1 are raised to 1, then scaled by 15 and by BREAK_SPEED_MODIFIER: 0.5 gives
        // 75 ticks and 2.0 gives 150.
        this.requiredMiningTick = Mth.m_14167_(Math.max(hardness, 1.0f) * 15.0f * BREAK_SPEED_MODIFIER);
        this.zombie.m_21573_().m_26573_();
    }

    private void updateMining() {
        if (this.miningPos == null) return;
        BlockState state = this.zombie.m_9236_().m_8055_(this.miningPos);
        // Ends the dig without breaking anything if the block has vanished meanwhile.
        if (state.m_60795_()) { stopMining(); return; }
        this.zombie.m_21563_().m_24964_(Vec3.m_82512_(this.miningPos));
        this.miningTick++;
        if (this.miningTick % 6 == 0) this.zombie.m_6674_(InteractionHand.MAIN_HAND);
        // Progress runs from 0 to 10; with 75 required ticks, tick 30 gives 4.
        int progress = (int) (((float) this.miningTick / this.requiredMiningTick) * 10.0F);
        // Keyed by the zombie's id, so each tick replaces this zombie's crack display, and
        // stopMining clears it.
        this.zombie.m_9236_().m_6801_(this.zombie.m_19879_(), this.miningPos, progress);
        if (this.miningTick >= this.requiredMiningTick) {
            this.zombie.m_9236_().m_46961_(this.miningPos, true);
            stopMining();
            // After a break the zombie waits 5 ticks before choosing again.
            this.actionCooldown = 5;
        }
    }

    private void stopMining() {
        // Sends -1 for the dig position to clear its progress display before forgetting the
        // position.
        if (this.miningPos != null) this.zombie.m_9236_().m_6801_(this.zombie.m_19879_(), this.miningPos, -1);
        this.miningPos = null;
    }

    private boolean shouldMine(BlockPos pos) {
        BlockState state = this.zombie.m_9236_().m_8055_(pos);
        return !state.m_60795_() && state.m_280296_() && state.m_60800_(this.zombie.m_9236_(), pos) >= 0;
    }

    private boolean placeBlock(BlockPos pos) {
        ItemStack item = this.zombie.m_21206_();
        // Only a block item from the m_21206_ stack can be placed; any other stack makes every
        // placement in this goal fail.
        if (item.m_41619_() || !(item.m_41720_() instanceof BlockItem blockItem)) return false;
        BlockState state = blockItem.m_40614_().m_49966_();
        // The swing and the sound happen only if m_46597_ reports that the block was set.
        if (this.zombie.m_9236_().m_46597_(pos, state)) {
            this.zombie.m_6674_(InteractionHand.OFF_HAND);
            this.zombie.m_9236_().m_5594_(null, pos, state.m_60827_().m_56777_(), SoundSource.BLOCKS, 0.8f, 1.0f);
            return true;
        }
        return false;
    }

    private void tryFindClearSpace() {
        // 向朝向顺时针 90 度的方向移动 2 格
        Direction escapeDir = this.zombie.m_6350_().m_122427_();
        // The destination is the centre of the block two steps that way from the feet position.
        Vec3 escapeVec = Vec3.m_82512_(this.zombie.m_20183_().m_5484_(escapeDir, 2));
        this.zombie.m_21573_().m_26519_(escapeVec.f_82479_, escapeVec.f_82480_, escapeVec.f_82481_, this.speedModifier);
    }

    @Override
    public void m_8041_() {
        // Clearing the dig also removes its crack display, and resetting the cooldown and the
        // stuck counter keeps a later run from inheriting them.
        stopMining();
        this.target = null;
        this.actionCooldown = 0;
        this.stuckTime = 0;
    }
}
