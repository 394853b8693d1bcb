/*
 * Sends a mob to a nearby chest holding allowlisted gear or useful items, then moves those items
 * into its virtual inventory. checkExtraStartConditions scans on a cooldown, stores the chosen
 * position in the TARGET_BLOCK_POS_ARRMOR memory, and reserves it in a static map shared by every
 * instance. tick keeps refreshing both, walks to the chest and loots it in passes 30 ticks apart,
 * and stop releases the reservation and closes the lid. The memory, the persistent-data keys and
 * the reservation map must agree, since canStillUse ends the run as soon as the reservation lapses
 * or the chest stops qualifying.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.mixin.IRandomizableContainerBlockEntityMixin;
import com.solsanor.utils.ModUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class EquipFromChestBehavior extends Behavior<Mob> {
    /**
     * Game time of this mob's last scan, so the scan cooldown is measured per mob.
     */
    private static final String KEY_LAST_SCAN = ModUtils.KeyWraps("equip_last_scan");
    /**
     * Ticks left before the next looting pass; counted down only while the mob stands within reach
     * of the chest.
     */
    private static final String KEY_LOOT_CD = ModUtils.KeyWraps("equip_loot_cd");
    /**
     * Chest position packed with BlockPos.asLong, written by start and read back by stop.
     */
    private static final String KEY_CHEST_POS = ModUtils.KeyWraps("equip_chest_pos");

    private final int searchRadius;
    private final double speed;
    /**
     * The configured interval in seconds is converted to ticks at construction, e.g. an interval
     * of 3 gives 60 ticks between one mob's scans.
     */
    private final int scanCooldown = ConfigData.commonConfigData.follow_block_scan_interval * 20;

    // ===== 全局容器预约系统 =====
    // 使用静态 Map 存储已被占用的容器：Key=容器坐标, Value=预约时的游戏时间(tick)
    private static final Map<BlockPos, Long> GLOBAL_RESERVED_CHESTS = new ConcurrentHashMap<>();
    /**
     * 预约超时时间（tick）。100 tick = 5 秒。
     * 防止某个僵尸因为某些原因卡住没释放预约，5秒后其他僵尸可以重新预约
     */
    private static final int RESERVATION_TIMEOUT_TICKS = 100;

    // 记录上次清理时间点，避免频繁遍历 Map
    private long lastCleanupTime = 0;

    // 允许的容器ID列表
    private final List<String> allowedContainerIDs = new ArrayList<>();
    // 允许拿取的物品ID列表
    private final List<String> allowedItemIDs = new ArrayList<>();
    // 允许的容器正则表达式
    private final List<Pattern> allowedContainerPatterns = new ArrayList<>();
    // 允许拿取的物品正则表达式
    private final List<Pattern> allowedItemPatterns = new ArrayList<>();

    /**
     * Only a REGISTERED status is required for the target memory, so the behaviour may start
     * without it, and with no duration given, Behavior's default run length applies. Config
     * entries are sorted by prefix, with the regex prefixes tested first because
     * "container:regex:..." also starts with "container:". For example, "items:regex:.*_sword"
     * adds the pattern .*_sword. An entry with none of the four prefixes is ignored, and a
     * malformed pattern makes Pattern.compile throw here.
     */
    public EquipFromChestBehavior(int searchRadius, double speed, List<String> configList) {
        // 注册占用容器记忆模块
        super(Map.of(
                ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(),
                MemoryStatus.REGISTERED
        ));
        this.searchRadius = searchRadius;
        this.speed = speed;
        for (String entry : configList) {
            if (entry.startsWith("container:regex:")) {
                allowedContainerPatterns.add(Pattern.compile(entry.substring("container:regex:".length())));
            } else if (entry.startsWith("container:")) {
                allowedContainerIDs.add(entry.substring("container:".length()));
            } else if (entry.startsWith("items:regex:")) {
                allowedItemPatterns.add(Pattern.compile(entry.substring("items:regex:".length())));
            } else if (entry.startsWith("items:")) {
                allowedItemIDs.add(entry.substring("items:".length()));
            }
        }
    }

    private long getLastScanTime(Mob mob) {
        return mob.getPersistentData().getLong(KEY_LAST_SCAN);
    }

    private void setLastScanTime(Mob mob, long val) {
        mob.getPersistentData().putLong(KEY_LAST_SCAN, val);
    }

    private int getLootCooldown(Mob mob) {
        return mob.getPersistentData().getInt(KEY_LOOT_CD);
    }

    private void setLootCooldown(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_LOOT_CD, val);
    }

    @Override
    protected boolean checkExtraStartConditions(@NotNull ServerLevel level, Mob mob) {
        // 如果没有开启词条，基本不执行
        if (!ConfigData.isDayEnable("equip") || !ConfigData.isModeEnable("equip_enable")) return false;
        // 定期清理过期预约
        cleanupReservedChests(level);

        // A mob that already holds a target resumes it without rescanning or rechecking the
        // picked_target_container setting.
        if (mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) return true;
        // 已有其他方块目标时不执行
        if (mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
                mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) {
            return false;
        }
        // 被乘骑时不执行
        if (!mob.getPassengers().isEmpty() || mob.isVehicle()) return false;

        // 每 scanCooldown tick 扫描一次
        if (level.getGameTime() - getLastScanTime(mob) < scanCooldown) return false;
        // The scan time is stamped before searching, so a scan that finds nothing still waits the
        // full cooldown.
        setLastScanTime(mob, level.getGameTime());

        // 寻找最近的、没被锁定的、有目标物品的箱子（排除带战利品表的宝箱）
        Optional<BlockPos> target = BlockPos.findClosestMatch(mob.blockPosition(), searchRadius, 4, pos -> {
            // The search covers searchRadius horizontally and 4 blocks vertically around the mob,
            // and skips any chest that is currently reserved, whichever mob reserved it.
            if (isChestReserved(pos, level)) return false; // 过滤掉队友正在用的

            BlockState state = level.getBlockState(pos);
            // Only chests and trapped chests pass, and the allowlist below is checked on top of
            // this, so a listed container ID for any other block is never chosen.
            if (!state.is(Blocks.CHEST) && !state.is(Blocks.TRAPPED_CHEST)) return false;
            if (isLootChest(level, pos)) return false; // 不碰战利品箱

            // 1. 获取方块的注册ID（例如 "minecraft:chest" 或 "modid:custom_box"）
            String blockID = ModUtils.getBlockID(state.getBlock());

            // 2. 检查该ID是否在白名单中
            if (!allowedContainerIDs.contains(blockID)) {
                // 容器的正则表达式
                boolean matched = allowedContainerPatterns.stream().anyMatch(p -> p.matcher(blockID).matches());
                if (!matched) {
                    // 既不是白名单里的，也不匹配任何正则表达式
                    return false;
                }
            }
            // 3. 检查箱子里有没有实际的东西
            Container chest = getChestContainer(level, pos);
            // The chest must hold at least one item that passes the same filter tick uses when
            // looting.
            return chest != null && hasUsefulItem(mob, chest);
        });
        target.ifPresent(pos -> {
            // The 200-tick expiry is renewed on every tick of a run, so it only runs out once the
            // behaviour stops ticking.
            mob.getBrain().setMemoryWithExpiry(
                    ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(), pos.immutable(), 200L
            );
            // 立刻进行预约，防止其他僵尸也扫描到它
            reserveChest(pos, level);
        });
        // The memory and the reservation are set before the config check, so the check here only
        // decides whether this call starts the behaviour.
        return target.isPresent() &&
                ConfigData.isDayEnable("picked_target_container") &&
                ConfigData.isModeEnable("picked_target_container");
    }

    @Override
    protected boolean canStillUse(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        Optional<BlockPos> memory = mob.getBrain().getMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
        if (memory.isEmpty()) return false;
        BlockPos targetPos = memory.get();

        // 如果预约已失效（理论上由于扫描时预约了，且一直持有记忆，不该发生，但加保险）
        if (!isChestReserved(targetPos, level)) {
            mob.getBrain().eraseMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
            return false;
        }
        if (isLootChest(level, targetPos)) {
            mob.getBrain().eraseMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
            return false;
        }
        Container chest = getChestContainer(level, targetPos);
        // A chest that was broken, no longer holds a qualifying item, or is switched off in config
        // ends the run here.
        if (chest == null || !hasUsefulItem(mob, chest) ||
                !ConfigData.isDayEnable("picked_target_container") ||
                !ConfigData.isModeEnable("picked_target_container")) {
            mob.getBrain().eraseMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
            return false;
        }
        return true;
    }

    @Override
    protected void start(@NotNull ServerLevel level, Mob mob, long gameTime) {
        mob.getBrain().getMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get()).ifPresent(pos -> {
            // A position that now holds a loot chest or air clears the target instead, and then no
            // position is stored, so stop has no reservation to release and the entry lapses by
            // timeout.
            if (!isLootChest(level, pos) && !level.isEmptyBlock(pos)) {
                reserveChest(pos, level); // 正式拿取前再次确认预约
                // Kept for stop, since canStillUse and tick may erase the memory before it runs.
                mob.getPersistentData().putLong(KEY_CHEST_POS, pos.asLong());
            } else {
                mob.getBrain().eraseMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
            }
        });
    }

    @Override
    protected void tick(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        Optional<BlockPos> memory = mob.getBrain().getMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
        if (memory.isEmpty()) return;
        BlockPos targetPos = memory.get();
        // Renewing the memory expiry and the reservation on every tick keeps both alive however
        // long the walk takes.
        mob.getBrain().setMemoryWithExpiry(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(), targetPos, 200L);

        // 执行期间持续刷新预约时间，防止移动途中预约过期被别人拿走
        updateReservation(targetPos, level);

        // isEmptyBlock catches a chest that was broken while the mob was on its way.
        if (isLootChest(level, targetPos) || level.isEmptyBlock(targetPos)) {
            mob.getBrain().eraseMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
            return;
        }

        // --- 距离判定 ---
        if (mob.distanceToSqr(Vec3.atCenterOf(targetPos)) > 4.0) {
            // A squared distance above 4 means more than 2 blocks from the chest centre, so the
            // mob keeps navigating and looks at a point half a block above the centre; the move
            // order is reissued on each tick until it is in reach.
            mob.getNavigation().moveTo(targetPos.getX() + 0.5, targetPos.getY() + 0.5, targetPos.getZ() + 0.5, speed);

            // 朝向箱子
            mob.getLookControl().setLookAt(Vec3.atCenterOf(targetPos).add(0, 0.5, 0));
            return;
        }


        // --- 打开箱子拿取 ---
        int lootCooldown = getLootCooldown(mob);
        // The first pass in reach happens at once, and after a successful pass the 30-tick
        // cooldown counts down by one per tick before the next.
        if (lootCooldown > 0) {
            setLootCooldown(mob, lootCooldown - 1);
            return;
        }

        // For a double chest this is the combined container, so both halves are looted in one
        // pass.
        Container chest = getChestContainer(level, targetPos);
        if (chest == null) {
            mob.getBrain().eraseMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
            return;
        }

        // 统一接口处理拿取逻辑
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        // Without an inventory, this pass does nothing and the cooldown is not set, so the next
        // tick tries again.
        if (inv == null) return;

        boolean lootedAny = false;
        for (int i = 0; i < chest.getContainerSize(); i++) {
            ItemStack chestStack = chest.getItem(i);
            if (chestStack.isEmpty() || !isAllowedItem(chestStack)) continue;

            // Same filter as hasUsefulItem, so a chest chosen by the scan has at least one slot
            // that reaches this branch.
            if (isEquipable(chestStack) || ZombieVirtualInventory.isUsefulItem(chestStack)) {
                ItemStack takeStack = chestStack.copy();

                // 放入背包，返回未能放入的数量
                int remainingCount = inv.addItem(takeStack);

                // 算一下实际放入了多少个（原数量 减去 未能放入的数量）
                int transferredCount = takeStack.getCount() - remainingCount;

                // Only the moved amount leaves the chest, e.g. if 10 of 16 arrows were placed, the
                // slot shrinks to 6; a slot the inventory took nothing from stays as it was.
                if (transferredCount > 0) {
                    // 将成功拿走的数量从箱子里对应扣除
                    chestStack.shrink(transferredCount);
                    // An emptied slot is set to ItemStack.EMPTY explicitly rather than left as a
                    // zero-count stack.
                    if (chestStack.isEmpty()) {
                        chest.setItem(i, ItemStack.EMPTY);
                    }
                    chest.setChanged(); // 记得标记箱子方块实体更新数据
                    lootedAny = true;
                }
            }
        }

        // Block event 1 on a chest sets its open count, here 1 to raise the lid; stop sends 0 to
        // lower it.
        if (lootedAny) {
            // 箱子打开动画
            level.blockEvent(targetPos, level.getBlockState(targetPos).getBlock(), 1, 1);
            mob.swing(InteractionHand.MAIN_HAND, true);
            // 更新怪物背包数据
            inv.saveToNBT();
            // 强制写入存盘
            inv.flushSaveIfDirty();

            setLootCooldown(mob, 30);
        } else {
            // A pass that moves nothing clears the target, so canStillUse ends the run on the next
            // tick and stop releases the chest.
            mob.getBrain().eraseMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
        }
    }

    @Override
    protected void stop(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        // A missing key means start stored no chest, and the reservation made by the scan is then
        // left to lapse after RESERVATION_TIMEOUT_TICKS.
        Optional<BlockPos> chestPos = mob.getPersistentData().contains(KEY_CHEST_POS)
                ? Optional.of(BlockPos.of(mob.getPersistentData().getLong(KEY_CHEST_POS))) : Optional.empty();
        mob.getPersistentData().remove(KEY_CHEST_POS);
        chestPos.ifPresent(pos -> {
            // 1. 立即从全局预约名单中移除该箱子，允许其他僵尸立即拿取
            GLOBAL_RESERVED_CHESTS.remove(pos);
            // 2. 如果现场已经没有其他人在用箱子，就关上它
            if (level.getBlockEntity(pos) instanceof ChestBlockEntity) {
                int viewers = ChestBlockEntity.getOpenCount(level, pos);
                // The mob is never counted as a viewer, so any open count is someone else (a
                // player) still using the chest.
                if (viewers <= 0) {
                    // Event 1 with parameter 0 lowers the lid raised by the looting pass.
                    level.blockEvent(pos, level.getBlockState(pos).getBlock(), 1, 0);
                }
            }
        });

        // With the memory cleared, the next run needs a fresh scan, which waits for the scan
        // cooldown.
        mob.getBrain().eraseMemory(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
        // Resetting the cooldown lets the next run loot as soon as it reaches a chest.
        mob.getPersistentData().remove(KEY_LOOT_CD);
    }

    // ==========================================
    // ===== 全局预约辅助方法 =====
    // ==========================================

    /**
     * 将箱子标记为“已被占用”
     */
    private void reserveChest(BlockPos pos, ServerLevel level) {
        // Stores an immutable copy so a mutable BlockPos passed in cannot change the key later;
        // reserving again overwrites the time, which is how updateReservation extends it.
        GLOBAL_RESERVED_CHESTS.put(pos.immutable(), level.getGameTime());
    }

    /**
     * 检查箱子是否已被占用
     * 特性：自动清理已过期的预约
     */
    private boolean isChestReserved(BlockPos pos, ServerLevel level) {
        Long reservedTime = GLOBAL_RESERVED_CHESTS.get(pos);
        if (reservedTime == null) return false;
        // An entry holds for RESERVATION_TIMEOUT_TICKS after it was set: reserved at tick 1000, it
        // still counts at 1100 and is removed here at 1101.
        if (level.getGameTime() - reservedTime > RESERVATION_TIMEOUT_TICKS) {
            GLOBAL_RESERVED_CHESTS.remove(pos);
            return false;
        }
        return true;
    }

    /**
     * 供 tick() 调用，刷新预约有效期
     */
    private void updateReservation(BlockPos pos, ServerLevel level) {
        reserveChest(pos, level);
    }

    /**
     * 定期清理过期预约，避免僵尸中途死亡导致箱子一直被锁住。
     */
    private void cleanupReservedChests(ServerLevel level) {
        long gameTime = level.getGameTime();

        // 每 5 秒做一次全局清理
        if (gameTime - lastCleanupTime < RESERVATION_TIMEOUT_TICKS) return;
        lastCleanupTime = gameTime;

        // 移除所有超过锁定时间的预约
        GLOBAL_RESERVED_CHESTS.entrySet().removeIf(entry ->
                gameTime - entry.getValue() > RESERVATION_TIMEOUT_TICKS
        );
    }

    // ==========================================
    // ===== 工具方法 =====
    // ==========================================

    public static boolean isLootChest(ServerLevel world, BlockPos pos) {
        BlockEntity tileEntity = world.getBlockEntity(pos);
        // Only block entities carrying the mixin interface are checked; a non-null loot table
        // means the contents are not generated yet, so such chests are neither targeted nor
        // looted.
        if (tileEntity instanceof IRandomizableContainerBlockEntityMixin chestEntity) {
            return chestEntity.getLootTable() != null;
        }
        return false;
    }

    private Container getChestContainer(ServerLevel level, BlockPos pos) {
        // The cast to ChestBlock relies on a chest block entity sitting on a chest block; the
        // final true ignores anything blocking the lid, so a covered chest can still be looted.
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity) {
            // 使用原版 API 获取双箱合体后的包装 Container
            return ChestBlock.getContainer(
                    (ChestBlock) level.getBlockState(pos).getBlock(),
                    level.getBlockState(pos),
                    level,
                    pos,
                    true // 忽略阻挡
            );
        }
        return null;
    }

    private boolean hasUsefulItem(Mob mob, Container chest) {
        // Stops at the first slot that passes the allowlist and is either equipment or an item
        // ZombieVirtualInventory.isUsefulItem accepts.
        for (int i = 0; i < chest.getContainerSize(); i++) {
            ItemStack stack = chest.getItem(i);
            // 只要有一个合格的物品就行
            if (!stack.isEmpty() && isAllowedItem(stack) && (isEquipable(stack) || ZombieVirtualInventory.isUsefulItem(stack))) {
                return true;
            }
        }
        return false;
    }

    private boolean isEquipable(ItemStack stack) {
        // The checks are instanceof tests on the item class, so subclasses count too; DiggerItem
        // covers tools such as pickaxes and shovels.
        return stack.getItem() instanceof ArmorItem || stack.getItem() instanceof ShieldItem ||
                stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem ||
                stack.getItem() instanceof TridentItem || stack.getItem() instanceof BowItem ||
                stack.getItem() instanceof CrossbowItem || stack.getItem() instanceof DiggerItem;
    }

    private boolean isAllowedItem(ItemStack stack) {
        // Exact ID first, then a full-string regex match; with no items entries in the config,
        // nothing is allowed, so no chest is ever chosen.
        String id = ModUtils.getItemID(stack.getItem());
        if (allowedItemIDs.contains(id)) return true;
        return allowedItemPatterns.stream().anyMatch(p -> p.matcher(id).matches());
    }
}
