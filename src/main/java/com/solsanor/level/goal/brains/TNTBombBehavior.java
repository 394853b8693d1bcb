/*
 * Lets a mob that carries TNT use it against its ATTACK_TARGET, and declines to start while any
 * block-target memory is set. On foot, start does all the work once: it moves TNT into the main
 * hand, then throws it, self-destructs, or drops a primed TNT, depending on distance. canStillUse
 * is false without a FlyingEntity vehicle, so such a run ends right away. While riding a
 * FlyingEntity, tick drives a state machine. It flies 5 blocks above the target, stows non-TNT
 * hand items, draws TNT, drops one primed TNT and returns to IDLE. The state, tick and cooldown
 * fields belong to the behavior instance, not the mob, and stop resets all three.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.entity.FlyingEntity;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

/**
 * TNT 轰炸行为（Brain 版）
 * <p>
 * 支持状态机：
 * 1. IDLE: 等待
 * 2. FLYING_OVERHEAD: 接近目标
 * 3. WITHDRAW_HANDS: 收回手持物
 * 4. DRAW_TNT: 取出 TNT
 * 5. BOMBING: 投放 TNT
 */
public class TNTBombBehavior extends Behavior<Mob> {
    private enum BombState {
        IDLE,
        FLYING_OVERHEAD,
        WITHDRAW_HANDS,
        DRAW_TNT,
        BOMBING
    }

    private BombState bombState = BombState.IDLE;
    /**
     * stateTicks counts ticks since the last state change. bombingCooldown counts down once per
     * tick while the target lives and gates drops.
     */
    private int stateTicks = 0;
    private int bombingCooldown = 0;
    /**
     * Ticks between two bomb drops.
     */
    private static final int BOMBING_INTERVAL = 40;

    public TNTBombBehavior() {
        super(Map.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT));
    }

    @Override
    protected boolean checkExtraStartConditions(@NotNull ServerLevel level, Mob mob) {
        Brain<?> brain = mob.getBrain();

        if (brain.hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()) ||
            brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
            brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }

        LivingEntity target = brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (!isValidTarget(mob, target)) return false;

        if (!hasTntAnywhere(mob)) return false;

        // When riding, the run starts only if the mob is more than 2 blocks above the target and
        // within 10 blocks horizontally (100 = 10²).
        if (mob.getVehicle() instanceof FlyingEntity) {
            double yDiff = mob.getY() - target.getY();
            double xDiff = mob.getX() - target.getX();
            double zDiff = mob.getZ() - target.getZ();
            double horizontalDistSq = xDiff * xDiff + zDiff * zDiff;
            return yDiff > 2.0 && horizontalDistSq <= 100.0;
        } else {
            double distSq = mob.distanceToSqr(target);
            // 4~15 格：高于目标时必定触发，否则 25% 概率
            if (distSq >= 16.0 && distSq <= 225.0) {
                double yDiff = mob.getY() - target.getY();
                // For example, distSq 50 (about 7 blocks) with the mob 0.5 blocks higher falls to
                // the 25% roll.
                if (yDiff > 1.0) return true;
                return mob.getRandom().nextFloat() < 0.25F;
            }
            // 贴身（≤3 格）且高度差不大
            double yDiff = Math.abs(mob.getY() - target.getY());
            // Targets between 3 and 4 blocks away, or more than 15, reach only the stuck check.
            // Past 6 blocks that check is false too.
            if (yDiff <= 2.0 && distSq <= 9.0) return true;
            // 6 格内被卡住且前方有硬方块
            return distSq <= 36.0 && BlockBreakHelper.isStuck(mob) && isBlockedByHardBlockInFront(level, mob);
        }
    }

    private boolean isValidTarget(Mob mob, LivingEntity target) {
        if (target == null || !target.isAlive()) return false;
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        // Same-type mobs are excluded as well as allies.
        return !mob.isAlliedTo(target) && mob.getType() != target.getType();
    }

    private boolean hasTntAnywhere(Mob mob) {
        // Sources are checked head, main hand, off hand, then the virtual inventory, which may
        // come back null.
        if (!mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty() &&
            mob.getItemBySlot(EquipmentSlot.HEAD).is(Items.TNT)) {
            return true;
        }
        if (!mob.getMainHandItem().isEmpty() && mob.getMainHandItem().is(Items.TNT)) {
            return true;
        }
        if (!mob.getOffhandItem().isEmpty() && mob.getOffhandItem().is(Items.TNT)) {
            return true;
        }
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        return inv != null && inv.hasItem(Items.TNT, 1);
    }

    @Override
    protected boolean canStillUse(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        // A run ends as soon as the state returns to IDLE, so each flying pass through the state
        // machine is one run.
        return mob.getVehicle() instanceof FlyingEntity && bombState != BombState.IDLE;
    }

    @Override
    protected void start(@NotNull ServerLevel level, Mob mob, long gameTime) {
        // A flying start heads overhead at once, so canStillUse keeps the run going.
        bombState = mob.getVehicle() instanceof FlyingEntity ? BombState.FLYING_OVERHEAD : BombState.IDLE;
        stateTicks = 0;

        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null) return;

        // Must come before executeGroundTactics, which does nothing unless the main hand already
        // holds TNT.
        ensureTntInHand(mob);

        if (!(mob.getVehicle() instanceof FlyingEntity)) {
            executeGroundTactics(level, mob, target);
        }
    }

    private void ensureTntInHand(Mob mob) {
        // Sources are tried in the order main hand, head, off hand, virtual inventory. The first
        // one holding TNT wins.
        if (!mob.getMainHandItem().isEmpty() && mob.getMainHandItem().is(Items.TNT)) return;

        ItemStack headItem = mob.getItemBySlot(EquipmentSlot.HEAD);
        if (!headItem.isEmpty() && headItem.is(Items.TNT)) {
            // Takes a single TNT from the head stack, after the held item goes into the virtual
            // inventory. The "dispenser" key is cleared only once that slot is empty.
            ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
            if (inv != null) inv.withdrawFromHand(InteractionHand.MAIN_HAND);
            mob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TNT, 1));
            headItem.shrink(1);
            if (headItem.isEmpty()) {
                mob.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
                mob.getPersistentData().remove(ModUtils.KeyWraps("dispenser"));
            }
            return;
        }

        ItemStack offItem = mob.getOffhandItem();
        if (!offItem.isEmpty() && offItem.is(Items.TNT)) {
            // The hands swap: the whole off-hand stack moves over and the main-hand item goes to
            // the off hand.
            ItemStack mainItem = mob.getMainHandItem();
            mob.setItemInHand(InteractionHand.MAIN_HAND, offItem.copy());
            mob.setItemInHand(InteractionHand.OFF_HAND, mainItem);
            return;
        }

        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv != null && inv.hasItem(Items.TNT, 1)) {
            // If no source has TNT the main hand is left unchanged. DRAW_TNT detects this by
            // checking the main hand afterwards.
            inv.swapToHand(InteractionHand.MAIN_HAND, Items.TNT);
        }
    }

    @Override
    protected void tick(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null || !target.isAlive()) {
            bombState = BombState.IDLE;
            return;
        }

        if (bombingCooldown > 0) bombingCooldown--;

        // Mobs on foot get no per-tick work; their whole attack happened in start.
        if (mob.getVehicle() instanceof FlyingEntity) {
            tickFlyingBombState(level, mob, target);
        }
    }

    @Override
    protected void stop(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        bombState = BombState.IDLE;
        stateTicks = 0;
        // The cooldown is cleared here too, so the next run can drop on its first BOMBING tick.
        bombingCooldown = 0;
    }

    private void tickFlyingBombState(ServerLevel level, Mob mob, LivingEntity target) {
        // Counted before the switch, so a state entered with stateTicks = 0 sees 1 on its first
        // full tick.
        stateTicks++;
        double yDiff = mob.getY() - target.getY();
        double xDiff = mob.getX() - target.getX();
        double zDiff = mob.getZ() - target.getZ();
        double horizontalDistSq = xDiff * xDiff + zDiff * zDiff;

        switch (bombState) {
            case IDLE -> {
                // 6.25 is 2.5², a 2.5-block horizontal radius. If the mob is not more than 2
                // blocks up, the state stays IDLE and the run ends.
                if (yDiff > 2.0 && horizontalDistSq <= 6.25) {
                    bombState = BombState.WITHDRAW_HANDS;
                    stateTicks = 0;
                } else if (yDiff > 2.0 && horizontalDistSq > 6.25) {
                    bombState = BombState.FLYING_OVERHEAD;
                    stateTicks = 0;
                }
            }
            case FLYING_OVERHEAD -> {
                Vec3 flyTarget = new Vec3(target.getX(), target.getY() + 5.0, target.getZ());
                // moveTo is re-issued every tick toward a point 5 blocks over the target, at speed
                // 1.2.
                mob.getNavigation().moveTo(flyTarget.x, flyTarget.y, flyTarget.z, 1.2);
                if (horizontalDistSq <= 6.25 && yDiff > 2.0) {
                    bombState = BombState.WITHDRAW_HANDS;
                    stateTicks = 0;
                    mob.getNavigation().stop();
                }
                // More than 100 ticks without getting overhead gives up, which ends the run. A
                // successful switch above has already reset stateTicks, so this test does not fire
                // on that tick.
                if (stateTicks > 100) {
                    bombState = BombState.IDLE;
                    stateTicks = 0;
                }
            }
            case WITHDRAW_HANDS -> {
                ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
                // No inventory means no place to stow held items, so the pass is abandoned.
                if (inv == null) {
                    bombState = BombState.IDLE;
                    return;
                }
                if (!mob.getMainHandItem().isEmpty() && !mob.getMainHandItem().is(Items.TNT)) {
                    inv.withdrawFromHand(InteractionHand.MAIN_HAND);
                }
                if (!mob.getOffhandItem().isEmpty() && !mob.getOffhandItem().is(Items.TNT)) {
                    inv.withdrawFromHand(InteractionHand.OFF_HAND);
                }
                // The state is entered with stateTicks 0, so the switch happens on its fifth tick.
                if (stateTicks >= 5) {
                    bombState = BombState.DRAW_TNT;
                    stateTicks = 0;
                }
            }
            case DRAW_TNT -> {
                ensureTntInHand(mob);
                // Bombing continues only if TNT actually reached the main hand.
                if (!mob.getMainHandItem().isEmpty() && mob.getMainHandItem().is(Items.TNT)) {
                    bombState = BombState.BOMBING;
                    stateTicks = 0;
                } else {
                    bombState = BombState.IDLE;
                    return;
                }
            }
            case BOMBING -> {
                if (bombingCooldown <= 0) {
                    mob.swing(InteractionHand.MAIN_HAND);
                    mob.playSound(SoundEvents.TNT_PRIMED, 1.0F, 1.0F);

                    // The TNT spawns 1.5 blocks below the mob's feet with no velocity and a
                    // 60-tick fuse, so it falls straight down.
                    double spawnY = mob.getY() - 1.5;

                    PrimedTnt tnt = new PrimedTnt(level, mob.getX(), spawnY, mob.getZ(), mob);
                    tnt.setDeltaMovement(Vec3.ZERO);
                    tnt.setFuse(60);

                    level.addFreshEntity(tnt);
                    consumeTntFromHand(mob);
                    bombingCooldown = BOMBING_INTERVAL;
                }
                // Leaves at least 10 ticks after a drop and after more than 20 ticks in this
                // state. Starting with cooldown 0, the drop at stateTicks 1 sets it to 40; at
                // stateTicks 21 it is 20 (≤ 30), so each pass drops one TNT.
                if (stateTicks > 20 && bombingCooldown <= BOMBING_INTERVAL - 10) {
                    bombState = BombState.IDLE;
                    stateTicks = 0;
                }
            }
        }
    }

    private void executeGroundTactics(ServerLevel level, Mob mob, LivingEntity target) {
        // This is false when ensureTntInHand found no TNT anywhere.
        if (!mob.getMainHandItem().is(Items.TNT)) return;

        double distSq = mob.distanceToSqr(target);

        // 1. 距离 ≥4 格：原地投掷
        if (distSq >= 16.0) {
            performTntThrow(level, mob, target);
            return;
        }

        // 2. 贴身（≤3 格），或被卡住且前方是硬方块
        if (distSq <= 9.0 || (BlockBreakHelper.isStuck(mob) && isBlockedByHardBlockInFront(level, mob))) {
            consumeTntFromHand(mob);

            // 30% 概率自爆 (3格威力)，70% 概率引燃 (2秒/40tick)
            if (mob.getRandom().nextFloat() < 0.3F) {
                // 自爆：原位直接爆炸并销毁实体
                level.explode(mob, mob.getX(), mob.getY(), mob.getZ(), 3.0f, Level.ExplosionInteraction.MOB);
                mob.discard();
            } else {
                // 点燃：掉落腿前，2秒引线
                mob.playSound(SoundEvents.TNT_PRIMED, 1.0F, 1.0F);
                Vec3 look = mob.getLookAngle();
                // The TNT is dropped half a block ahead along the facing direction, with a 40-tick
                // fuse.
                PrimedTnt tnt = new PrimedTnt(level, mob.getX() + look.x * 0.5, mob.getY(), mob.getZ() + look.z * 0.5, mob);
                tnt.setFuse(40);
                level.addFreshEntity(tnt);
            }
        }
        // 中距离 (3-4m) 且未被卡住: 不做任何处理
    }

    private void performTntThrow(Level level, Mob mob, LivingEntity target) {
        consumeTntFromHand(mob);
        mob.swing(InteractionHand.MAIN_HAND);
        mob.playSound(SoundEvents.TNT_PRIMED, 1.0F, 1.2F);

        Vec3 look = mob.getLookAngle();
        // 固定从头顶前方发射，绕开 lookAngle 的 Y 分量
        double spawnX = mob.getX() + look.x * 1.0;
        double spawnY = mob.getEyeY() - 0.1;
        double spawnZ = mob.getZ() + look.z * 1.0;

        PrimedTnt tnt = new PrimedTnt(level, spawnX, spawnY, spawnZ, mob);

        // Example: dX = 5, dZ = 0, dY = -1, mob not higher. Then upForce = 0.4 and vel = (0.9,
        // -0.18 + 0.4 + 0.15 = 0.37, 0), length about 0.97, under the cap. From about 8.4 blocks
        // horizontally, the x term alone exceeds 1.5 and gets capped.
        double dX = target.getX() - spawnX;
        double dY = target.getY() - spawnY;
        double dZ = target.getZ() - spawnZ;
        double hDist = Math.sqrt(dX * dX + dZ * dZ);

        // 投掷速度系数 0.18
        double speed = 0.18;
        // 抛物线上抛力：水平距离的 8%，目标更低时减弱
        double upForce = hDist * 0.08;
        // Compares feet heights, not the spawn point's height.
        if (mob.getY() > target.getY()) {
            upForce *= 0.4; // 向下投掷
        }

        Vec3 vel = new Vec3(dX * speed, dY * speed + upForce + 0.15, dZ * speed);
        if (vel.length() > 1.5) {
            vel = vel.normalize().scale(1.5);
        }

        tnt.setDeltaMovement(vel);
        // 高出目标 3 格以上时引线更长
        tnt.setFuse((mob.getY() - target.getY() > 3.0) ? 55 : 40);
        level.addFreshEntity(tnt);
    }

    /**
     * Only the main hand is used. One item is removed, and the slot is set to EMPTY once the stack
     * runs out.
     */
    private void consumeTntFromHand(Mob mob) {
        ItemStack mainHand = mob.getItemInHand(InteractionHand.MAIN_HAND);
        if (!mainHand.isEmpty() && mainHand.is(Items.TNT)) {
            mainHand.shrink(1);
            if (mainHand.isEmpty()) mob.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    private boolean isBlockedByHardBlockInFront(ServerLevel level, Mob mob) {
        Vec3 lookDir = mob.getLookAngle();
        // signum maps each component to -1, 0 or 1, so the probe runs along one of eight grid
        // directions. A look of (0.7, 0, -0.3) gives dx = 1, dz = -1, a diagonal.
        int dx = (int) Math.signum(lookDir.x);
        int dz = (int) Math.signum(lookDir.z);

        // Y 轴垂直移动时，lookAngle 不代表水平方向，应使用 mob 的 horizontal Direction
        if (dx == 0 && dz == 0) {
            dx = mob.getDirection().getStepX();
            dz = mob.getDirection().getStepZ();
        }

        BlockPos origin = mob.blockPosition();
        // Height is rounded up with a floor of 1; for example, 1.95 gives 2 layers.
        int mobHeight = Math.max(1, Mth.ceil(mob.getBbHeight()));

        // Probes the cells 1 and 2 blocks ahead, each layer from the feet upward, and returns on
        // the first blocking cell.
        for (int dist = 1; dist <= 2; dist++) {
            for (int dy = 0; dy < mobHeight; dy++) {
                BlockPos checkPos = origin.offset(dx * dist, dy, dz * dist);
                BlockState state = level.getBlockState(checkPos);

                // Air, fluids, replaceable blocks and snow never count as blocking.
                if (state.isAir() || !state.getFluidState().isEmpty() || state.canBeReplaced() ||
                        state.is(Blocks.SNOW) || state.getBlock() instanceof SnowLayerBlock) {
                    continue;
                }

                VoxelShape collisionShape = state.getCollisionShape(level, checkPos);
                if (!collisionShape.isEmpty()) {
                    double maxBlockHeight = collisionShape.max(Direction.Axis.Y);
                    // 脚下一层只有高于 0.6 的方块才算阻挡
                    if (dy != 0 || maxBlockHeight > 0.6) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
