/*
 * Decides, every few ticks, whether a mob should change what it holds in its main hand, off hand
 * or head slot, moving items to and from a ZombieVirtualInventory. checkExtraStartConditions gates
 * entry through hasTacticalNeed, which checks mostly the same conditions as doSwap but makes no
 * item changes. tick then walks the phase machine and calls doSwap exactly once, during SWAPPING.
 * All state lives in the mob's persistent data: phase, phase timer, two cooldown deadlines and a
 * stuck counter. cleanup removes those five keys. handleEmergencyMining runs on every gated check
 * and every tick, planting a block-breaking memory when the mob is walled in.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.goal.RevivalTotemHandler;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Brain behavior with no required memories. Each feature it can use is switched on only when both
 * ConfigData checks in the matching *Enabled helper pass.
 */
@SuppressWarnings("all")
public class TacticalSwapBehavior extends Behavior<Mob> {

    // 阶段定义
    // 逻辑闭环：
    // IDLE -> RETRACTING (4t) -> SWAPPING (瞬时) -> DRAWING (4t) -> COOLDOWN (5t) -> IDLE
    public enum SwapPhase { IDLE, RETRACTING, SWAPPING, DRAWING, COOLDOWN }

    /**
     * A missing key reads as 0, which is IDLE's ordinal, so a mob with no saved data starts idle.
     */
    private static final String KEY_PHASE = ModUtils.KeyWraps("swap_phase_int"); // 以 int 存储阶段序号
    private static final String KEY_PHASE_TIMER = ModUtils.KeyWraps("swap_phase_timer");
    /**
     * Absolute game time before which no new swap cycle may start. Every exit path of doSwap moves
     * it forward.
     */
    private static final String KEY_NEXT_SWAP_TIME = ModUtils.KeyWraps("swap_next_time");
    /**
     * Separate deadline that gates only the off-hand choices (shield, potion, pearl, rod), on top
     * of the general swap deadline.
     */
    private static final String KEY_OFFHAND_NEXT_SWAP = ModUtils.KeyWraps("swap_offhand_next_time");
    /**
     * Counts consecutive handleEmergencyMining calls that found the mob stuck. The first call that
     * does not find it stuck resets the count to 0.
     */
    private static final String KEY_STUCK_TICKS = ModUtils.KeyWraps("stuck_timer_ticks");

    /**
     * Squared distances, so they compare directly against distanceToSqr without a square root.
     */
    private static final double MELEE_TRIGGER_DIST_SQR = 25.0;
    private static final double RANGED_TRIGGER_DIST_SQR = 81.0;
    /**
     * A linear distance in blocks. Beyond it, a dispenser may be put on the head.
     */
    private static final double MEDIUM_DIST = 15.0;
    /**
     * Height of the target above the mob. Above this value TNT is offered; at or below it, held or
     * worn TNT is put away.
     */
    private static final double HIGH_DIFF = 4.0;
    /**
     * Target horizontal speed per tick above which the target counts as moving fast enough to
     * chase with pearls or a rod.
     */
    private static final double FAST_SPEED = 0.22;
    private static final int RETRACT_TICKS = 4;
    private static final int DRAW_TICKS = 4;
    private static final int COOLDOWN_TICKS = 5;
    /**
     * Stuck-counter value at which a blocked mob is treated as walled in.
     */
    private static final int STUCK_TRIGGER_TICKS = 8;
    /**
     * Per-call chance that TNT goes on the head rather than into the main hand.
     */
    private static final float TNT_HEAD_CHANCE = 0.35f;

    public TacticalSwapBehavior() {
        // The 50 is the base class duration. A full cycle (retract, swap, draw, cooldown) takes
        // about 14 ticks, which fits inside it.
        super(Map.of(), 50);
    }


    /**
     * Prefers the brain's ATTACK_TARGET memory and falls back to mob.getTarget(). The target is
     * dropped if it is dead, a spectator, a creative player or outside follow range. In the last
     * two cases the memory is erased as well, so every helper that calls this can clear the mob's
     * targeting as a side effect.
     */
    private LivingEntity getValidTarget(Mob mob) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null) target = mob.getTarget();

        if (target == null || !target.isAlive() || target.isSpectator()) {
            if (mob.getTarget() != null) mob.setTarget(null);
            return null;
        }

        if (target instanceof Player p && p.isCreative()) {
            if (mob.getTarget() != null) mob.setTarget(null);
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            return null;
        }

        double followRange = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        // A non-positive follow range falls back to 32 blocks. For example, a range of 35 allows a
        // squared distance of up to 1225.
        if (followRange <= 0) followRange = 32.0;
        if (mob.distanceToSqr(target) > followRange * followRange) {
            if (mob.getTarget() != null) mob.setTarget(null);
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            return null;
        }
        return target;
    }

    private boolean hasCombatTarget(Mob mob) {
        return getValidTarget(mob) != null;
    }

    private SwapPhase getPhase(Mob mob) {
        int ord = mob.getPersistentData().getInt(KEY_PHASE);
        // Guards against a stored ordinal that no longer maps to a phase.
        if (ord < 0 || ord >= SwapPhase.values().length) return SwapPhase.IDLE;
        return SwapPhase.values()[ord];
    }

    private void setPhase(Mob mob, SwapPhase phase) { mob.getPersistentData().putInt(KEY_PHASE, phase.ordinal()); }
    private int getPhaseTimer(Mob mob) { return mob.getPersistentData().getInt(KEY_PHASE_TIMER); }
    private void setPhaseTimer(Mob mob, int value) { mob.getPersistentData().putInt(KEY_PHASE_TIMER, value); }
    /**
     * Deadlines are stored as absolute game time. setSwapCooldown(mob, 10) at time 1000 stores
     * 1010, and isSwapOnCooldown stays true until the game time reaches 1010.
     */
    private boolean isSwapOnCooldown(Mob mob) { return mob.level().getGameTime() < mob.getPersistentData().getLong(KEY_NEXT_SWAP_TIME); }
    private void setSwapCooldown(Mob mob, int ticks) { mob.getPersistentData().putLong(KEY_NEXT_SWAP_TIME, mob.level().getGameTime() + ticks); }
    private boolean isOffhandOnCooldown(Mob mob) { return mob.level().getGameTime() < mob.getPersistentData().getLong(KEY_OFFHAND_NEXT_SWAP); }
    private void setOffhandCooldown(Mob mob, int ticks) { mob.getPersistentData().putLong(KEY_OFFHAND_NEXT_SWAP, mob.level().getGameTime() + ticks); }

    /**
     * Returns the updated count so the caller can compare it with STUCK_TRIGGER_TICKS in the same
     * step.
     */
    private int updateStuckTicks(Mob mob, boolean isCurrentlyStuck) {
        int ticks = mob.getPersistentData().getInt(KEY_STUCK_TICKS);
        if (isCurrentlyStuck) ticks++;
        else ticks = 0;
        mob.getPersistentData().putInt(KEY_STUCK_TICKS, ticks);
        return ticks;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // Staggers work so each mob is checked only on every fourth tick. For example, a mob with
        // id 7 runs only when gameTime % 4 == 3, which spreads mobs across ticks.
        if (level.getGameTime() % 4 != (mob.getId() % 4)) return false;

        // Runs before the cooldown checks so the stuck counter and obstacle memory keep updating
        // while swaps are on cooldown.
        handleEmergencyMining(mob);

        if (isSwapOnCooldown(mob)) return false;
        if (mob.isUsingItem()) return false;

        // A phase left non-IDLE in persistent data restarts the behavior without rechecking need.
        // start then resets it to RETRACTING.
        if (getPhase(mob) != SwapPhase.IDLE) return true;

        if (!ZombieVirtualInventory.hasInventory(mob)) return false;
        if (mob instanceof Zombie z && RevivalTotemHandler.isReviving(z)) return false;
        // Read-only decision with respect to items. The actual change happens later, in doSwap
        // during the SWAPPING phase.
        return hasTacticalNeed(mob);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // Keeps the behavior running until the COOLDOWN phase sets IDLE, unless the base duration
        // ends it first.
        return getPhase(mob) != SwapPhase.IDLE;
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        // Every cycle begins with the retract animation; the item change is delayed until
        // SWAPPING.
        setPhase(mob, SwapPhase.RETRACTING);
        setPhaseTimer(mob, 0);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        // Kept on the tick path as well so obstacle detection continues while a cycle is in
        // progress.
        handleEmergencyMining(mob);

        SwapPhase phase = getPhase(mob);
        if (phase == SwapPhase.IDLE) return;

        int timer = getPhaseTimer(mob);
        // Counts ticks spent in the current phase. Each phase transition resets it to 0.
        timer++;

        switch (phase) {
            case RETRACTING:
                // Swings on the first and third tick to animate the lowering and raising of the
                // hand, but only when there is a target to fight.
                if (timer == 1 || timer == 3) {
                    if (hasCombatTarget(mob)) mob.swing(InteractionHand.MAIN_HAND);
                }

                if (timer >= RETRACT_TICKS) {
                    setPhase(mob, SwapPhase.SWAPPING);
                    setPhaseTimer(mob, 0);
                } else {
                    setPhaseTimer(mob, timer);
                }
                break;

            case SWAPPING:
                // SWAPPING lasts a single tick. doSwap makes at most one change and sets the next
                // swap deadline.
                doSwap(mob);
                setPhase(mob, SwapPhase.DRAWING);
                setPhaseTimer(mob, 0);
                break;

            case DRAWING:
                if (timer == 1 || timer == 3) {
                    if (hasCombatTarget(mob)) mob.swing(InteractionHand.MAIN_HAND);
                }

                if (timer >= DRAW_TICKS) {
                    setPhase(mob, SwapPhase.COOLDOWN);
                    setPhaseTimer(mob, 0);
                } else {
                    setPhaseTimer(mob, timer);
                }
                break;

            case COOLDOWN:
                // With COOLDOWN_TICKS = 5, the phase returns to IDLE on the fifth tick, which also
                // ends canStillUse.
                if (timer >= COOLDOWN_TICKS) {
                    setPhase(mob, SwapPhase.IDLE);
                    setPhaseTimer(mob, 0);
                } else {
                    setPhaseTimer(mob, timer);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        // Resets the phase so that an interrupted cycle does not leave a half-finished state for
        // the next start.
        setPhase(mob, SwapPhase.IDLE);
        setPhaseTimer(mob, 0);
    }

    /**
     * A priority chain in which the first matching branch makes one change, sets a swap cooldown
     * and returns. The order is: gun with shield, healing, bridging blocks, mining tool, stowing
     * with no target, off-hand stow, head removal, shield against an aiming target, potion against
     * a blocking target, main weapon, main-hand stow, TNT, pursuit items, dispenser, idle shield,
     * and finally a random wait.
     */
    private void doSwap(Mob mob) {
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        // With no inventory, retries after 20 ticks.
        if (inv == null) { setSwapCooldown(mob, 20); return; }

        ItemStack curMain = mob.getMainHandItem();
        ItemStack curOff = mob.getOffhandItem();
        ItemStack headItem = mob.getItemBySlot(EquipmentSlot.HEAD);
        // Never changes items while one is being used; waits 10 ticks instead.
        if (mob.isUsingItem()) { setSwapCooldown(mob, 10); return; }

        LivingEntity target = getValidTarget(mob);
        // A shield is not kept alongside a gun, so the shield goes back to the inventory first.
        if (ModUtils.isGunItem(curMain) && curOff.is(Items.SHIELD)) {
            inv.withdrawFromHand(InteractionHand.OFF_HAND);
            setSwapCooldown(mob, 10);
            return;
        }

        // 1. 生存逻辑
        float hp = mob.getHealth() / mob.getMaxHealth();
        if (hp < 0.35f && goldenAppleEnabled() && !isGoldenAppleItem(curMain)) {
            Item apple = inv.hasItem(Items.ENCHANTED_GOLDEN_APPLE, 1) ? Items.ENCHANTED_GOLDEN_APPLE : (inv.hasItem(Items.GOLDEN_APPLE, 1) ? Items.GOLDEN_APPLE : null);
            if (apple != null) {
                inv.swapToHand(InteractionHand.MAIN_HAND, apple);
                setSwapCooldown(mob, 10);
                return;
            }
        }

        // 2. 搭桥逻辑
        boolean isPathBuilding = isBuildingSupplyActive(mob);

        // Keeps a block in the off hand while bridging. An existing block waits 15 ticks.
        // Cobblestone found in the main hand moves to the off hand, returning any old off-hand
        // item to the inventory and emptying the main hand. Otherwise cobblestone is drawn from
        // the inventory.
        if (isPathBuilding) {
            Item blockItem = Blocks.COBBLESTONE.asItem();
            if (curOff.getItem() instanceof BlockItem) { setSwapCooldown(mob, 15); return; }
            if (curMain.is(blockItem)) {
                if (!curOff.isEmpty()) inv.addItem(curOff);
                mob.setItemInHand(InteractionHand.OFF_HAND, curMain);
                mob.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                setSwapCooldown(mob, 15);
                return;
            }
            if (inv.hasItem(blockItem, 1)) {
                inv.swapToHand(InteractionHand.OFF_HAND, blockItem);
                setSwapCooldown(mob, 15);
                return;
            }
        }


        boolean isStuck = mob.getPersistentData().getInt(KEY_STUCK_TICKS) >= STUCK_TRIGGER_TICKS;
        // Mining counts as active when a block memory is set, or when the mob has a target, has
        // been stuck long enough and its path is blocked by a solid block.
        boolean isBlockBreaking = breakBlockEnabled() && (isBlockBreakingActive(mob) || (target != null && isStuck && isPathUnreachableWithObstacle(mob)));

        if (isBlockBreaking) {
            Item bestTool = findBestMiningTool(inv);
            int curRank = getDiggerTierRank(curMain.getItem());
            int bestRank = bestTool != null ? getDiggerTierRank(bestTool) : -1;

            // Upgrades only to a higher-ranked tool. For example, holding a stone pickaxe (70)
            // with an iron one (80) stored swaps; holding a sword (-1) with a wooden axe (41)
            // stored also swaps.
            if (bestTool != null && curRank < bestRank) {
                inv.swapToHand(InteractionHand.MAIN_HAND, bestTool);
                setSwapCooldown(mob, 20);
                return;
            }
            // Already holding a digging tool that is not outranked, so it is kept and the next
            // check comes in 10 ticks.
            if (curMain.getItem() instanceof DiggerItem) {
                setSwapCooldown(mob, 10);
                return;
            }
        }

        // With no target, puts away tools, blocks, TNT, off-hand utility items and a TNT or
        // dispenser head. Passing 999 as the distance makes shouldRemoveHead return true for
        // either head item. Removing the head also clears the dispenser flag.
        if (target == null) {
            boolean changed = false;
            if (shouldWithdrawMain(curMain, 999, mob, inv)) { inv.withdrawFromHand(InteractionHand.MAIN_HAND); changed = true; }
            if (shouldWithdrawOff(curOff, 999, 0, 0, mob)) { inv.withdrawFromHand(InteractionHand.OFF_HAND); changed = true; }
            if (shouldRemoveHead(headItem, 999, 0)) { equipHeadSafely(mob, inv, ItemStack.EMPTY); mob.getPersistentData().remove(ModUtils.KeyWraps("dispenser")); changed = true; }
            // Waits 40 ticks after a change, or 80 when nothing needed stowing.
            setSwapCooldown(mob, changed ? 40 : 80);
            return;
        }

        double distSqr = mob.distanceToSqr(target);
        double dist = Math.sqrt(distSqr);
        // Positive when the target is above the mob.
        double hDiff = target.getY() - mob.getY();
        double tSpeed = target.getDeltaMovement().horizontalDistance();

        // Skipped while bridging so the building block in the off hand is not returned to the
        // inventory.
        if (!isPathBuilding && shouldWithdrawOff(curOff, dist, hDiff, tSpeed, mob)) {
            inv.withdrawFromHand(InteractionHand.OFF_HAND);
            setSwapCooldown(mob, 10);
            return;
        }

        if (shouldRemoveHead(headItem, dist, hDiff)) {
            equipHeadSafely(mob, inv, ItemStack.EMPTY);
            mob.getPersistentData().remove(ModUtils.KeyWraps("dispenser"));
            setSwapCooldown(mob, 10);
            return;
        }

        boolean offhandReady = !isOffhandOnCooldown(mob);

        // 5. 副手装备
        boolean isTargetAiming = target.isUsingItem() &&
                (target.getUseItem().getItem() instanceof BowItem || target.getUseItem().getItem() instanceof CrossbowItem);

        // Raises a shield when the target draws a bow or crossbow. This does not happen when the
        // main hand holds a ranged weapon, matching the gun-and-shield rule above.
        if (offhandReady && isTargetAiming && shieldEnabled() &&
                !curOff.is(Items.SHIELD) && !isRanged(curMain) &&
                inv.hasItem(Items.SHIELD, 1)) {
            inv.swapToHand(InteractionHand.OFF_HAND, Items.SHIELD);
            setOffhandCooldown(mob, 30); setSwapCooldown(mob, 10);
            return;
        }

        boolean isTargetBlocking = target.isBlocking();

        // Offers a splash or lingering potion when the target is blocking with its own shield.
        if (offhandReady && isTargetBlocking &&
                !curOff.is(Items.SPLASH_POTION) && !curOff.is(Items.LINGERING_POTION) &&
                potionEnabled()) {

            Item potion = findPotion(inv);
            if (potion != null) { inv.swapToHand(InteractionHand.OFF_HAND, potion); setOffhandCooldown(mob, 40); setSwapCooldown(mob, 12); return; }
        }

        // Skipped while mining so the digging tool stays in hand. If the new weapon is a gun, any
        // shield is put away in the same step.
        if (!isBlockBreaking && trySwapMainWeapon(inv, curMain, distSqr, mob, target)) {
            if (ModUtils.isGunItem(mob.getMainHandItem()) && mob.getOffhandItem().is(Items.SHIELD)) inv.withdrawFromHand(InteractionHand.OFF_HAND);
            return;
        }

        // Puts away main-hand items that have no use at this distance, such as TNT at close range
        // or a tool when nothing needs breaking.
        if (!isBlockBreaking && shouldWithdrawMain(curMain, distSqr, mob, inv)) {
            inv.withdrawFromHand(InteractionHand.MAIN_HAND);
            setSwapCooldown(mob, 10);
            return;
        }

        // When the target is more than 4 blocks above: with 35% chance and an empty head, TNT goes
        // on the head. Otherwise, including a winning roll with an occupied head, TNT goes to the
        // main hand unless that hand holds a ranged weapon, TNT or an apple, or the mob is mining.
        if (tntEnabled() && hDiff > HIGH_DIFF && inv.hasItem(Items.TNT, 1) && !headItem.is(Items.TNT)) {
            boolean shouldPutHead = mob.getRandom().nextFloat() < TNT_HEAD_CHANCE;
            if (shouldPutHead && headItem.isEmpty()) {
                inv.removeItem(Items.TNT, 1);
                equipHeadSafely(mob, inv, new ItemStack(Items.TNT));
                setSwapCooldown(mob, 40);
                return;
            } else if (!isRanged(curMain) && !curMain.is(Items.TNT) && !isGoldenAppleItem(curMain) && !isBlockBreaking) {
                inv.swapToHand(InteractionHand.MAIN_HAND, Items.TNT);
                setSwapCooldown(mob, 40);
                return;
            }
        }

        // 8. 追击：副手珍珠 / 鱼竿
        boolean isTargetFleeing = dist > 6.0 && dist < 16.0 && tSpeed > FAST_SPEED;

        // Pearl first; the fishing rod only when the main hand is not ranged.
        if (offhandReady && !isPathBuilding && (tSpeed > FAST_SPEED || isTargetFleeing) && dist > 4.0) {
            if (pearlsEnabled() && !curOff.is(Items.ENDER_PEARL) && inv.hasItem(Items.ENDER_PEARL, 1)) {
                inv.swapToHand(InteractionHand.OFF_HAND, Items.ENDER_PEARL);
                setOffhandCooldown(mob, 60); setSwapCooldown(mob, 40);
                return;
            }
            if (!isRanged(curMain) && fishingEnabled() && !curOff.is(Items.FISHING_ROD) && inv.hasItem(Items.FISHING_ROD, 1)) {
                inv.swapToHand(InteractionHand.OFF_HAND, Items.FISHING_ROD);
                setOffhandCooldown(mob, 50); setSwapCooldown(mob, 40);
                return;
            }
        }


        // A dispenser goes on an empty head beyond 15 blocks. The dispenser flag set here is
        // removed whenever the head is cleared.
        if (dispenserEnabled() && dist > MEDIUM_DIST && headItem.isEmpty() && inv.hasItem(Items.DISPENSER, 1)) {
            inv.removeItem(Items.DISPENSER, 1);
            equipHeadSafely(mob, inv, new ItemStack(Items.DISPENSER));
            mob.getPersistentData().putBoolean(ModUtils.KeyWraps("dispenser"), true);
            setSwapCooldown(mob, 50);
            return;
        }

        // With nothing else to do, a shield fills the off hand. This is the only shield case that
        // does not require the target to be aiming.
        if (offhandReady && !isPathBuilding && shieldEnabled() && !curOff.is(Items.SHIELD) && !isRanged(curMain) && inv.hasItem(Items.SHIELD, 1)) {
            inv.swapToHand(InteractionHand.OFF_HAND, Items.SHIELD);
            setOffhandCooldown(mob, 30); setSwapCooldown(mob, 30);
            return;
        }
        // nextInt(15) gives 0 to 14, so the idle wait is 15 to 29 ticks.
        setSwapCooldown(mob, 15 + mob.getRandom().nextInt(15));
    }

    /**
     * Returns a copy of the old head item to the inventory before overwriting the slot. Passing
     * ItemStack.EMPTY simply stows the head item.
     */
    private void equipHeadSafely(Mob mob, ZombieVirtualInventory inv, ItemStack newHeadItem) {
        ItemStack oldHead = mob.getItemBySlot(EquipmentSlot.HEAD);
        if (!oldHead.isEmpty() && inv != null) {
            inv.addItem(oldHead.copy());
        }
        mob.setItemSlot(EquipmentSlot.HEAD, newHeadItem);
    }

    /**
     * With no valid target, clears the attack-block memory and the stuck counter. Otherwise it
     * updates the counter and, when walled in, records the front obstacle as a block to break.
     */
    private void handleEmergencyMining(Mob mob) {
        if (mob == null || !mob.isAlive()) return;
        if (!breakBlockEnabled()) return;
        LivingEntity target = getValidTarget(mob);
        if (target == null) {
            if (mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) {
                mob.getBrain().eraseMemory(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get());
            }
            mob.getPersistentData().remove(KEY_STUCK_TICKS);
            return;
        }
        boolean hasBlockTarget = isBlockBreakingActive(mob);
        boolean rawStuck = BlockBreakHelper.isStuckFast(mob);
        int stuckTicks = updateStuckTicks(mob, rawStuck);
        // At least two blocks tall. For example, a body height of 1.95 rounds up to 2.
        int checkHeight = Math.max(2, Mth.ceil(mob.getBbHeight()));

        BlockPos obstacle = BlockBreakHelper.findFrontObstacle((ServerLevel) mob.level(), mob, 2, checkHeight);
        boolean pathFailedBlocked = isPathUnreachableWithObstacle(mob);
        // Walled in means stuck for 8 or more counted calls with an obstacle in front, or a failed
        // path blocked by a solid block.
        boolean wallBlocked = (stuckTicks >= STUCK_TRIGGER_TICKS && obstacle != null) || pathFailedBlocked;

        if (wallBlocked && !hasBlockTarget) {
            if (obstacle != null) {
                Brain<?> brain = mob.getBrain();
                if (!brain.hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) {
                    // Set with a 200-tick expiry and only when no block target is already stored,
                    // so an existing target is not replaced each call.
                    brain.setMemoryWithExpiry(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), obstacle, 200L);
                    BlockBreakHelper.rememberTarget(mob, obstacle);
                }
            }
        }
    }

    /**
     * True only when the target is out of melee reach and more than 2 blocks away (squared 4.0),
     * and navigation has either finished or holds a path that cannot reach. The front obstacle
     * helper is tried first; otherwise the body-high column one block toward the target is
     * scanned.
     */
    private boolean isPathUnreachableWithObstacle(Mob mob) {
        if (!breakBlockEnabled()) return false;
        LivingEntity target = getValidTarget(mob);
        if (target == null) return false;

        if (mob.isWithinMeleeAttackRange(target) || distSqrToTarget(mob, target) <= 4.0) return false;

        PathNavigation nav = mob.getNavigation();
        Path path = nav.getPath();
        boolean unreachable = nav.isDone() || (path != null && !path.canReach());

        if (unreachable) {
            int bodyHeight = Math.max(2, Mth.ceil(mob.getBbHeight()));
            BlockPos obstacle = BlockBreakHelper.findFrontObstacle((ServerLevel) mob.level(), mob, 2, bodyHeight);
            if (obstacle != null) return true;

            // Passing 0 for y yields the horizontal direction closest to the target.
            Direction dir = Direction.getNearest(target.getX() - mob.getX(), 0, target.getZ() - mob.getZ());
            BlockPos frontFeet = mob.blockPosition().relative(dir);
            ServerLevel sl = (ServerLevel) mob.level();

            for (int dy = 0; dy < bodyHeight; dy++) {
                BlockPos checkPos = frontFeet.above(dy);
                // Only the feet-level block gets the step-height allowance, so low shapes such as
                // slabs there do not count as walls.
                if (isSolidBlocking(sl, mob, checkPos, dy == 0)) return true;
            }
        }
        return false;
    }

    private double distSqrToTarget(Mob mob, LivingEntity target) {
        return mob.distanceToSqr(target.getX(), target.getY(), target.getZ());
    }

    /**
     * Detects a gap to bridge: the mob is on the ground, the target is not more than 2.5 blocks
     * below, and the target is more than 2 blocks away. The two blocks below the next step must be
     * passable, and there must be footing two steps ahead, at or just below foot level.
     */
    private boolean isChasmAhead(Mob mob) {
        if (!bridgeEnabled()) return false;
        LivingEntity target = getValidTarget(mob);
        if (target == null || !mob.onGround()) return false;

        if (target.getY() < mob.getY() - 2.5) return false;

        Direction dir = Direction.getNearest(target.getX() - mob.getX(), 0, target.getZ() - mob.getZ());
        BlockPos currentFeet = mob.blockPosition();

        BlockPos front1Below = currentFeet.relative(dir, 1).below();
        BlockPos front2Below = currentFeet.relative(dir, 2).below();

        boolean gapAhead = isPassableOrVoid(mob.level(), front1Below) && isPassableOrVoid(mob.level(), front1Below.below());
        boolean hasOppositeBank = !isPassableOrVoid(mob.level(), front2Below) || !isPassableOrVoid(mob.level(), front2Below.above());

        return gapAhead && hasOppositeBank && (mob.distanceToSqr(target) > 4.0);
    }

    private boolean isPassableOrVoid(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return true;
        // Fluids and shapes without collision count as passable, as well as air.
        return !state.getFluidState().isEmpty() || !state.blocksMotion() || state.getCollisionShape(level, pos).isEmpty();
    }

    private boolean isSolidBlocking(ServerLevel level, Mob mob, BlockPos pos, boolean isFeet) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (!state.getFluidState().isEmpty() && state.getCollisionShape(level, pos).isEmpty()) return false;
        // Checked before the collision shape because cobweb slows movement without a collision
        // shape.
        if (state.is(Blocks.COBWEB)) return true;
        if (state.hasProperty(DoorBlock.OPEN) && state.getValue(DoorBlock.OPEN)) return false;
        if (state.hasProperty(FenceGateBlock.OPEN) && state.getValue(FenceGateBlock.OPEN)) return false;
        if (state.hasProperty(TrapDoorBlock.OPEN) && state.getValue(TrapDoorBlock.OPEN)) return false;
        CollisionContext context = CollisionContext.of(mob);
        VoxelShape collisionShape = state.getCollisionShape(level, pos, context);
        if (collisionShape.isEmpty()) return false;
        // For example, a slab top at 0.5 is at or below a typical 0.6 step height, so it is
        // stepped over rather than treated as a wall.
        if (isFeet && collisionShape.max(Direction.Axis.Y) <= mob.maxUpStep()) return false;
        return true;
    }

    /**
     * Ranged attacks count as ineffective when the mob is in water or the target is underwater. A
     * null target counts as effective.
     */
    private boolean isRangedEffective(Mob mob, LivingEntity target) {
        if (mob.isInWater() || mob.isUnderWater()) return false;
        return target == null || !target.isUnderWater();
    }

    /**
     * Returns true when some change is likely worth a swap cycle, mostly following doSwap's checks
     * in the same order. Unlike doSwap, the TNT check here has no random roll.
     */
    private boolean hasTacticalNeed(Mob mob) {
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv == null) return false;
        ItemStack curMain = mob.getMainHandItem();
        ItemStack curOff = mob.getOffhandItem();
        ItemStack headItem = mob.getItemBySlot(EquipmentSlot.HEAD);
        // For example, 14 of 20 health gives 0.7, which is below 0.75, so the apple is kept in
        // hand until health reaches 75% or eating ends.
        if (isGoldenAppleItem(curMain) && (mob.getHealth() / mob.getMaxHealth() < 0.75f || mob.isUsingItem())) return false;
        if (ModUtils.isGunItem(curMain) && curOff.is(Items.SHIELD)) return true;
        float hp = mob.getHealth() / mob.getMaxHealth();
        if (hp < 0.35f && goldenAppleEnabled() && !isGoldenAppleItem(curMain) && (inv.hasItem(Items.GOLDEN_APPLE, 1) || inv.hasItem(Items.ENCHANTED_GOLDEN_APPLE, 1))) return true;
        if (isBuildingOrBreaking(mob, inv)) return true;
        LivingEntity target = getValidTarget(mob);
        if (target == null) return shouldWithdrawMain(curMain, 999, mob, inv) || shouldWithdrawOff(curOff, 999, 0, 0, mob) || shouldRemoveHead(headItem, 999, 0);
        boolean buildingSupply = isBuildingSupplyActive(mob);
        // While bridging with a block already in the off hand, nothing else starts a cycle.
        if (buildingSupply && curOff.getItem() instanceof BlockItem) return false;
        double distSqr = mob.distanceToSqr(target);
        double dist = Math.sqrt(distSqr);
        double hDiff = target.getY() - mob.getY();
        double tSpeed = target.getDeltaMovement().horizontalDistance();
        boolean rangedEffective = isRangedEffective(mob, target);
        if (shouldWithdrawOff(curOff, dist, hDiff, tSpeed, mob)) return true;
        if (shouldRemoveHead(headItem, dist, hDiff)) return true;
        // Three distance bands. Within 5 blocks (25), or when ranged is ineffective, melee is
        // used. At 9 blocks (81) or beyond, ranged is used, or melee for a hand holding neither
        // kind when no ranged weapon is stored. Between them, melee is used within 6 blocks (36)
        // and ranged beyond, but only when the main hand holds neither kind.
        if (distSqr <= MELEE_TRIGGER_DIST_SQR || !rangedEffective) {
            if (swordEnabled()) {
                if (target.isBlocking()) { Item bestAxe = findBestAxe(inv); if (bestAxe != null && !curMain.is(bestAxe)) return true; }
                else { if (curMain.getItem() instanceof AxeItem) { Item bestSword = findBestSword(inv); if (bestSword != null && !curMain.is(bestSword)) return true; } }
                Item bestMelee = target.isBlocking() ? findBestAxe(inv) : findBestSword(inv);
                if (bestMelee == null) bestMelee = findMeleeWeapon(inv);
                if (bestMelee != null && (!isMeleeWeapon(curMain) || getWeaponTierRank(curMain.getItem()) < getWeaponTierRank(bestMelee))) return true;
            }
        } else {
            if (distSqr >= RANGED_TRIGGER_DIST_SQR && rangedEffective) { if (!isRanged(curMain) && (findRangedWeapon(inv) != null || (!isMeleeWeapon(curMain) && findMeleeWeapon(inv) != null))) return true; }
            else { if ((!isMeleeWeapon(curMain) && !isRanged(curMain)) && ((distSqr <= 36.0 || !rangedEffective) ? findMeleeWeapon(inv) != null : (distSqr > 36.0 && rangedEffective && findRangedWeapon(inv) != null))) return true; }
        }
        if (shouldWithdrawMain(curMain, distSqr, mob, inv)) return true;
        boolean offhandReady = !isOffhandOnCooldown(mob);
        if (offhandReady) {
            boolean isTargetAiming = target.isUsingItem() && (target.getUseItem().getItem() instanceof BowItem || target.getUseItem().getItem() instanceof CrossbowItem);
            if (isTargetAiming && shieldEnabled() && !curOff.is(Items.SHIELD) && !isRanged(curMain) && inv.hasItem(Items.SHIELD, 1)) return true;
            if (target.isBlocking() && potionEnabled() && !curOff.is(Items.SPLASH_POTION) && !curOff.is(Items.LINGERING_POTION) && findPotion(inv) != null) return true;
            boolean isTargetFleeing = dist > 6.0 && dist < 16.0 && tSpeed > FAST_SPEED;
            if ((tSpeed > FAST_SPEED || isTargetFleeing) && dist > 4.0) {
                if (pearlsEnabled() && !curOff.is(Items.ENDER_PEARL) && inv.hasItem(Items.ENDER_PEARL, 1)) return true;
                if (!isRanged(curMain) && fishingEnabled() && !curOff.is(Items.FISHING_ROD) && inv.hasItem(Items.FISHING_ROD, 1)) return true;
            }
        }
        // An empty head always counts as a TNT need. The main-hand route additionally requires
        // that the hand is not ranged and not already TNT.
        if (tntEnabled() && hDiff > HIGH_DIFF && inv.hasItem(Items.TNT, 1) && !headItem.is(Items.TNT)) { if (headItem.isEmpty()) return true; if (!isRanged(curMain) && !curMain.is(Items.TNT)) return true; }
        if (dispenserEnabled() && dist > MEDIUM_DIST && headItem.isEmpty() && inv.hasItem(Items.DISPENSER, 1)) return true;
        return false;
    }

    /**
     * Returns true after making one main-hand swap. Cooldowns are 10 ticks for an axe-sword
     * switch, 12 for melee, 25 for ranged and 15 for the far-range melee fallback.
     */
    private boolean trySwapMainWeapon(ZombieVirtualInventory inv, ItemStack cur, double distSqr, Mob mob, LivingEntity target) {
        if (target == null) return false;
        if (isGoldenAppleItem(cur) && (mob.getHealth() / mob.getMaxHealth() < 0.75f || mob.isUsingItem())) return false;
        boolean isClose = distSqr <= MELEE_TRIGGER_DIST_SQR;
        boolean isFar = distSqr >= RANGED_TRIGGER_DIST_SQR;
        boolean rangedEffective = isRangedEffective(mob, target);
        boolean targetBlocking = target.isBlocking();
        if (isClose || !rangedEffective) {
            if (swordEnabled()) {
                // Against a blocking target the best axe is preferred. Against a non-blocking
                // target, an axe in hand is replaced by the best sword.
                if (targetBlocking) { Item bestAxe = findBestAxe(inv); if (bestAxe != null && !cur.is(bestAxe)) { inv.swapToHand(InteractionHand.MAIN_HAND, bestAxe); setSwapCooldown(mob, 10); return true; } }
                else { if (cur.getItem() instanceof AxeItem) { Item bestSword = findBestSword(inv); if (bestSword != null && !cur.is(bestSword)) { inv.swapToHand(InteractionHand.MAIN_HAND, bestSword); setSwapCooldown(mob, 10); return true; } } }
                Item targetMelee = targetBlocking ? findBestAxe(inv) : findBestSword(inv);
                if (targetMelee == null) targetMelee = findMeleeWeapon(inv);
                if (targetMelee != null) {
                    int curRank = getWeaponTierRank(cur.getItem());
                    int targetRank = getWeaponTierRank(targetMelee);
                    // For example, holding an iron axe (46) while the best sword is diamond (90)
                    // swaps; an empty or non-weapon hand ranks -1.
                    if (!isMeleeWeapon(cur) || curRank < targetRank) {
                        inv.swapToHand(InteractionHand.MAIN_HAND, targetMelee); setSwapCooldown(mob, 12); return true;
                    }
                }
            }
        } else {
            if (isFar && rangedEffective) {
                if (!isRanged(cur)) { Item ranged = findRangedWeapon(inv); if (ranged != null) { inv.swapToHand(InteractionHand.MAIN_HAND, ranged); setSwapCooldown(mob, 25); return true; } if (!isMeleeWeapon(cur)) { Item melee = findMeleeWeapon(inv); if (melee != null) { inv.swapToHand(InteractionHand.MAIN_HAND, melee); setSwapCooldown(mob, 15); return true; } } }
            } else {
                if (!isMeleeWeapon(cur) && !isRanged(cur)) { if (distSqr <= 36.0 || !rangedEffective) { Item melee = findMeleeWeapon(inv); if (melee != null) { inv.swapToHand(InteractionHand.MAIN_HAND, melee); setSwapCooldown(mob, 12); return true; } } else { Item ranged = findRangedWeapon(inv); if (ranged != null) { inv.swapToHand(InteractionHand.MAIN_HAND, ranged); setSwapCooldown(mob, 25); return true; } } }
            }
        }
        return false;
    }

    /**
     * Every sword outranks every axe, golden ties with wooden, and non-weapons get -1 so any
     * weapon outranks them.
     */
    private int getWeaponTierRank(Item item) {
        if (item == Items.NETHERITE_SWORD) return 100;
        if (item == Items.DIAMOND_SWORD) return 90;
        if (item == Items.IRON_SWORD) return 80;
        if (item == Items.STONE_SWORD) return 70;
        if (item == Items.GOLDEN_SWORD || item == Items.WOODEN_SWORD) return 60;
        if (item instanceof SwordItem) return 55;
        if (item == Items.NETHERITE_AXE) return 50;
        if (item == Items.DIAMOND_AXE) return 48;
        if (item == Items.IRON_AXE) return 46;
        if (item == Items.STONE_AXE) return 44;
        if (item == Items.GOLDEN_AXE || item == Items.WOODEN_AXE) return 42;
        if (item instanceof AxeItem) return 40;
        return -1;
    }

    /**
     * Searches netherite down to wooden. Any other sword, including golden, is found only by the
     * fallback scan for the first SwordItem.
     */
    private Item findBestSword(ZombieVirtualInventory inv) {
        if (!swordEnabled()) return null;
        for (Item i : new Item[]{Items.NETHERITE_SWORD, Items.DIAMOND_SWORD, Items.IRON_SWORD, Items.STONE_SWORD, Items.WOODEN_SWORD}) { if (inv.hasItem(i, 1)) return i; }
        ItemStack found = inv.findFirst(stack -> stack.getItem() instanceof SwordItem);
        return found.isEmpty() ? null : found.getItem();
    }

    private Item findBestAxe(ZombieVirtualInventory inv) {
        if (!swordEnabled()) return null;
        for (Item i : new Item[]{Items.NETHERITE_AXE, Items.DIAMOND_AXE, Items.IRON_AXE, Items.STONE_AXE, Items.WOODEN_AXE}) { if (inv.hasItem(i, 1)) return i; }
        ItemStack found = inv.findFirst(stack -> stack.getItem() instanceof AxeItem);
        return found.isEmpty() ? null : found.getItem();
    }

    /**
     * A sword is preferred; an axe is returned only when no sword is found.
     */
    private Item findMeleeWeapon(ZombieVirtualInventory inv) {
        Item bestSword = findBestSword(inv);
        if (bestSword != null) return bestSword;
        return findBestAxe(inv);
    }

    /**
     * True only when bridging is enabled and the PathBuildingBehavior tracked for this mob's UUID
     * reports working.
     */
    private boolean isPathBuildingActive(Mob mob) {
        if (!bridgeEnabled()) return false;
        PathBuildingBehavior b = GoalTracker.BEHAVIORS.get(mob.getUUID());
        return b != null && b.isWorking(mob);
    }

    /**
     * Three sources: a chasm detected ahead, a working PathBuildingBehavior, or the
     * path_building_active flag in persistent data.
     */
    private boolean isBuildingSupplyActive(Mob mob) {
        if (!bridgeEnabled()) return false;
        if (isChasmAhead(mob)) return true;
        PathBuildingBehavior b = GoalTracker.BEHAVIORS.get(mob.getUUID());
        if (b != null && b.isWorking(mob)) return true;
        return mob.getPersistentData().getBoolean(ModUtils.KeyWraps("path_building_active"));
    }

    /**
     * Any of the three block memories counts. The attack-block memory counts only while a valid
     * target exists.
     */
    private boolean isBlockBreakingActive(Mob mob) {
        if (!breakBlockEnabled()) return false;
        Brain<?> brain = mob.getBrain();
        LivingEntity target = getValidTarget(mob);
        return brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
                (target != null && brain.hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) ||
                brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
    }

    /**
     * bridgeNeed requires a source of blocks but no block in the off hand yet. mineNeed requires a
     * tool somewhere and no equal or better tool in hand. For example, holding iron (80) with
     * diamond (90) stored is a need; holding diamond with iron stored is not.
     */
    private boolean isBuildingOrBreaking(Mob mob, ZombieVirtualInventory inv) {
        LivingEntity target = getValidTarget(mob);
        boolean holdingBlock = mob.getOffhandItem().getItem() instanceof BlockItem;
        boolean canBridge = bridgeEnabled() && (inv.hasItem(Blocks.COBBLESTONE.asItem(), 1) || holdingBlock);
        boolean bridgeNeed = canBridge && !holdingBlock && isBuildingSupplyActive(mob);
        Item invBestTool = findBestMiningTool(inv);
        int curRank = getDiggerTierRank(mob.getMainHandItem().getItem());
        int invRank = invBestTool != null ? getDiggerTierRank(invBestTool) : -1;
        boolean holdingBetterOrEqualTool = curRank >= 0 && curRank >= invRank;
        boolean isStuck = mob.getPersistentData().getInt(KEY_STUCK_TICKS) >= STUCK_TRIGGER_TICKS;
        boolean canMine = breakBlockEnabled() && (invBestTool != null || curRank >= 0);
        boolean mineNeed = canMine && !holdingBetterOrEqualTool && (isBlockBreakingActive(mob) || (target != null && isStuck && isPathUnreachableWithObstacle(mob)));
        return bridgeNeed || mineNeed;
    }

    /**
     * Pickaxes outrank axes, axes outrank shovels, and shovels outrank other diggers. -1 marks any
     * non-digger.
     */
    private int getDiggerTierRank(Item item) {
        if (item == Items.NETHERITE_PICKAXE) return 100;
        if (item == Items.DIAMOND_PICKAXE) return 90;
        if (item == Items.IRON_PICKAXE) return 80;
        if (item == Items.STONE_PICKAXE) return 70;
        if (item == Items.WOODEN_PICKAXE || item == Items.GOLDEN_PICKAXE) return 60;
        if (item instanceof PickaxeItem) return 50;
        if (item == Items.NETHERITE_AXE) return 45;
        if (item == Items.DIAMOND_AXE) return 44;
        if (item == Items.IRON_AXE) return 43;
        if (item == Items.STONE_AXE) return 42;
        if (item == Items.WOODEN_AXE || item == Items.GOLDEN_AXE) return 41;
        if (item instanceof AxeItem) return 40;
        if (item instanceof ShovelItem) return 30;
        if (item instanceof DiggerItem) return 20;
        return -1;
    }

    /**
     * Searches pickaxes, then axes, then shovels, each netherite down to wooden. It then falls
     * back to the first pickaxe of any kind, then the first DiggerItem.
     */
    private Item findBestMiningTool(ZombieVirtualInventory inv) {
        for (Item i : new Item[]{Items.NETHERITE_PICKAXE, Items.DIAMOND_PICKAXE, Items.IRON_PICKAXE, Items.STONE_PICKAXE, Items.WOODEN_PICKAXE}) { if (inv.hasItem(i, 1)) return i; }
        for (Item i : new Item[]{Items.NETHERITE_AXE, Items.DIAMOND_AXE, Items.IRON_AXE, Items.STONE_AXE, Items.WOODEN_AXE}) { if (inv.hasItem(i, 1)) return i; }
        for (Item i : new Item[]{Items.NETHERITE_SHOVEL, Items.DIAMOND_SHOVEL, Items.IRON_SHOVEL, Items.STONE_SHOVEL, Items.WOODEN_SHOVEL}) { if (inv.hasItem(i, 1)) return i; }
        ItemStack pickaxeStack = inv.findFirst(stack -> stack.getItem() instanceof PickaxeItem);
        if (!pickaxeStack.isEmpty()) return pickaxeStack.getItem();
        ItemStack diggerStack = inv.findFirst(stack -> stack.getItem() instanceof DiggerItem);
        return diggerStack.isEmpty() ? null : diggerStack.getItem();
    }

    /**
     * Decides whether the main-hand item goes back to the inventory. With no target, tools, TNT,
     * blocks and an apple after healing are stowed, while weapons stay.
     */
    private boolean shouldWithdrawMain(ItemStack main, double distSqr, Mob mob, ZombieVirtualInventory inv) {
        if (main.isEmpty()) return false;
        LivingEntity target = getValidTarget(mob);
        if (target == null) {
            if (main.getItem() instanceof PickaxeItem || main.getItem() instanceof ShovelItem || main.is(Items.TNT) || main.getItem() instanceof BlockItem) return true;
            if (isGoldenAppleItem(main)) return mob.getHealth() / mob.getMaxHealth() >= 0.75f && !mob.isUsingItem();
            return false;
        }
        // With a target, an apple is stowed if the apple feature is off, or once health is at
        // least 75% and the mob is not eating.
        if (isGoldenAppleItem(main)) return !goldenAppleEnabled() || (mob.getHealth() / mob.getMaxHealth() >= 0.75f && !mob.isUsingItem());
        int bodyHeight = Math.max(2, Mth.ceil(mob.getBbHeight()));
        // A digger stays while mining is active, while the path is blocked, or while the mob is
        // stuck against a wall. Otherwise it is stowed.
        if (main.getItem() instanceof DiggerItem) {
            if (!breakBlockEnabled()) return true;
            if (isBlockBreakingActive(mob) || isPathUnreachableWithObstacle(mob)) return false;
            boolean isStuckWithWall = mob.getPersistentData().getInt(KEY_STUCK_TICKS) >= STUCK_TRIGGER_TICKS && BlockBreakHelper.findFrontObstacle((ServerLevel) mob.level(), mob, 2, bodyHeight) != null;
            return !isStuckWithWall;
        }
        // Ranged weapons are stowed only when their feature is off. Within 5 blocks with a melee
        // weapon stored, they are kept here and the weapon swap replaces them.
        if (main.getItem() instanceof BowItem || main.getItem() instanceof CrossbowItem || main.getItem() instanceof TridentItem) { if (!rangedAttackEnabled()) return true; if (distSqr <= MELEE_TRIGGER_DIST_SQR && findMeleeWeapon(inv) != null) return false; }
        if (ModUtils.isGunItem(main) || main.getItem().getClass().getName().contains("tacz")) { if (!taczGunEnabled()) return true; if (distSqr <= MELEE_TRIGGER_DIST_SQR && findMeleeWeapon(inv) != null) return false; }
        if (isRawMeleeItem(main) && !swordEnabled()) return true;
        // TNT is stowed within 5 blocks or when the TNT feature is off.
        if (main.is(Items.TNT)) return !tntEnabled() || distSqr <= MELEE_TRIGGER_DIST_SQR;
        // Any remaining item that is not a weapon or a tool is stowed, for example a stick.
        return !isMeleeWeapon(main) && !isRanged(main) && !(main.getItem() instanceof DiggerItem);
    }

    /**
     * With no target, utility items are stowed and a shield stays unless shields are off. With a
     * target, a block stays only while bridging, disabled features stow their items, and pearls or
     * rods are stowed when the target is within 3 blocks or nearly still (speed below 0.05). TNT
     * is stowed when the target is not high.
     */
    private boolean shouldWithdrawOff(ItemStack off, double dist, double hDiff, double tSpeed, Mob mob) {
        if (off.isEmpty()) return false;
        LivingEntity target = getValidTarget(mob);
        if (target == null) {
            if (off.getItem() instanceof BlockItem || off.is(Items.TNT) || off.is(Items.ENDER_PEARL) || off.is(Items.FISHING_ROD) || off.is(Items.SPLASH_POTION) || off.is(Items.LINGERING_POTION)) return true;
            if (off.is(Items.SHIELD) && !shieldEnabled()) return true; return false;
        }
        if (off.getItem() instanceof BlockItem) return !bridgeEnabled() || !isBuildingSupplyActive(mob); if (off.is(Items.SHIELD) && !shieldEnabled()) return true;
        if (off.is(Items.ENDER_PEARL) && !pearlsEnabled()) return true; if (off.is(Items.FISHING_ROD) && !fishingEnabled()) return true;
        if ((off.is(Items.SPLASH_POTION) || off.is(Items.LINGERING_POTION)) && !potionEnabled()) return true; if (off.is(Items.TNT) && !tntEnabled()) return true;
        if (off.is(Items.ENDER_PEARL) || off.is(Items.FISHING_ROD)) return dist <= 3.0 || tSpeed < 0.05; if (off.is(Items.TNT) && hDiff <= HIGH_DIFF) return true; return false;
    }

    /**
     * Only TNT and dispensers are ever removed. TNT comes off when the target is within 4 blocks
     * and not high, a dispenser within 10 blocks.
     */
    private boolean shouldRemoveHead(ItemStack head, double dist, double hDiff) {
        if (head.isEmpty()) return false;
        boolean isTnt = head.is(Items.TNT); boolean isDispenser = head.is(Items.DISPENSER);
        if (!isTnt && !isDispenser) return false;
        if (isTnt && !tntEnabled()) return true; if (isDispenser && !dispenserEnabled()) return true;
        if (dist >= 999) return true; if (isTnt) return hDiff <= HIGH_DIFF && dist <= 4.0; if (isDispenser) return dist <= 10.0; return false;
    }

    /**
     * Unlike isMeleeWeapon, this ignores the sword toggle, so shouldWithdrawMain can detect a
     * sword or axe that is held while the feature is off.
     */
    private boolean isRawMeleeItem(ItemStack stack) {
        if (stack.isEmpty()) return false; Item item = stack.getItem(); return item instanceof SwordItem || item instanceof AxeItem;
    }

    private boolean isMeleeWeapon(ItemStack stack) {
        if (stack.isEmpty()) return false; Item item = stack.getItem();
        if (!(item instanceof SwordItem) && !(item instanceof AxeItem)) return false; return swordEnabled();
    }

    /**
     * Guns are recognised by ModUtils.isGunItem, or by class names containing the checked gun
     * substrings while excluding ammo and attachment classes.
     */
    private boolean isRanged(ItemStack s) {
        if (s.isEmpty()) return false; Item i = s.getItem();
        if (rangedAttackEnabled() && (i instanceof BowItem || i instanceof CrossbowItem || i instanceof TridentItem)) return true;
        if (taczGunEnabled()) { if (ModUtils.isGunItem(s)) return true;
            String className = i.getClass().getName();
            return className.contains("tacz") && (className.contains("Gun") || className.contains("gun")) && !className.contains("Ammo") && !className.contains("Attachment");
        } return false;
    }

    /**
     * Static so it can clear the five phase, timer, cooldown and stuck keys from outside the
     * behavior. The dispenser flag is not among them.
     */
    public static void cleanup(Mob mob) {
        if (mob == null) return; CompoundTag data = mob.getPersistentData();
        data.remove(KEY_PHASE); data.remove(KEY_PHASE_TIMER); data.remove(KEY_NEXT_SWAP_TIME); data.remove(KEY_OFFHAND_NEXT_SWAP); data.remove(KEY_STUCK_TICKS);
    }

    private boolean isGoldenAppleItem(ItemStack s) { return s.is(Items.GOLDEN_APPLE) || s.is(Items.ENCHANTED_GOLDEN_APPLE); }

    /**
     * Guns are preferred. The class-name filter here also excludes pack and box classes. Otherwise
     * it takes crossbow, then bow, then trident.
     */
    private Item findRangedWeapon(ZombieVirtualInventory inv) {
        if (taczGunEnabled()) {
            ItemStack gunStack = inv.findFirst(stack -> { if (stack.isEmpty()) return false; if (ModUtils.isGunItem(stack)) return true;
                Item item = stack.getItem(); String className = item.getClass().getName();
                return className.contains("tacz") && (className.contains("Gun") || className.contains("gun")) && !className.contains("Ammo") && !className.contains("Attachment") && !className.contains("Pack") && !className.contains("Box");
            });
            if (!gunStack.isEmpty()) return gunStack.getItem();
        }
        if (rangedAttackEnabled()) for (Item i : new Item[]{Items.CROSSBOW, Items.BOW, Items.TRIDENT}) if (inv.hasItem(i, 1)) return i;
        return null;
    }

    private Item findPotion(ZombieVirtualInventory inv) { if (!potionEnabled()) return null; if (inv.hasItem(Items.SPLASH_POTION, 1)) return Items.SPLASH_POTION; if (inv.hasItem(Items.LINGERING_POTION, 1)) return Items.LINGERING_POTION; return null; }
    /**
     * Each toggle requires both the day check and the mode check from ConfigData.
     */
    private boolean bridgeEnabled() { return ConfigData.isDayEnable("place_block") && ConfigData.isModeEnable("place_block_enable"); }
    private boolean taczGunEnabled() { return ModUtils.isloadMod("tacz") && ConfigData.isDayEnable("spawn_tacz") && ConfigData.isModeEnable("spawn_tacz_enable"); }
    private boolean goldenAppleEnabled() { return ConfigData.isDayEnable("golden_apple") && ConfigData.isModeEnable("golden_apple_enable"); }
    private boolean tntEnabled() { return ConfigData.isDayEnable("place_tnt") && ConfigData.isModeEnable("place_tnt_enable"); }
    private boolean pearlsEnabled() { return ConfigData.isDayEnable("pearls") && ConfigData.isModeEnable("pearls_enable"); }
    private boolean fishingEnabled() { return ConfigData.isDayEnable("fishing") && ConfigData.isModeEnable("fishing_enable"); }
    private boolean potionEnabled() { return ConfigData.isDayEnable("potions") && ConfigData.isModeEnable("use_potions_enable"); }
    private boolean dispenserEnabled() { return ConfigData.isDayEnable("dispenser") && ConfigData.isModeEnable("dispenser_enable"); }
    private boolean shieldEnabled() { return ConfigData.isDayEnable("shield") && ConfigData.isModeEnable("shield_enable"); }
    private boolean breakBlockEnabled() { return ConfigData.isDayEnable("break_block") && ConfigData.isModeEnable("break_block_enable"); }
    private boolean rangedAttackEnabled() { return ConfigData.isDayEnable("bow") && ConfigData.isModeEnable("bow_enable"); }
    private boolean swordEnabled() { return ConfigData.isDayEnable("sword") && ConfigData.isModeEnable("sword_enable"); }

}
