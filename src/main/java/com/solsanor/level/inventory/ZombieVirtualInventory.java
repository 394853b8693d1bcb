/*
 * Gives a living entity a 256-slot item store on top of its normal equipment, kept in the entity's
 * persistent data and shared through a static cache keyed by the entity's UUID. Adding, removing
 * and querying items goes through a read-write lock over the slot array, and each change sets a
 * dirty flag. The swap and withdraw methods move items between that array and the entity's hands
 * or equipment slots. Dirty inventories are written back either at once with saveToNBT or by
 * flushSaveIfDirty, which encodes copies through AsyncTaskManager and uses a generation counter so
 * outdated results are dropped. The ammo helpers find TACZ ammo by interface or by an AmmoId entry
 * in custom data.
 */
package com.solsanor.level.inventory;

import com.solsanor.level.async.AsyncTaskManager;
import com.solsanor.level.goal.RevivalTotemHandler;
import com.solsanor.utils.ModUtils;
import com.tacz.guns.api.item.IGun;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Blocks;

/**
 * 存储在实体持久化数据（getPersistentData）中的虚拟背包，按实体 UUID 缓存实例。
 */
public class ZombieVirtualInventory {

    /**
     * Number of slots, fixed for each instance; loading skips stored indices outside 0 to 255.
     */
    public static final int SLOT_COUNT = 256;
    /**
     * Per-slot limit used when merging and filling, well above the usual 64, so a single slot can
     * hold up to 999 items.
     */
    public static final int MAX_STACK_SIZE = 999;

    private static final String INVENTORY_KEY = ModUtils.KeyWraps("virtual_inventory");
    /**
     * One instance per entity UUID; getOrCreate fills it, and cleanupInventory and
     * cleanupExpiredCache remove entries from it.
     */
    private static final ConcurrentHashMap<UUID, ZombieVirtualInventory> CACHE = new ConcurrentHashMap<>();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private volatile LivingEntity entity;
    /**
     * Every element is non-null after construction, because empty slots hold ItemStack.EMPTY, so
     * the loops can call isEmpty without a null check.
     */
    private final ItemStack[] slots = new ItemStack[SLOT_COUNT];
    private volatile boolean dirty = false;
    /**
     * Each flushSaveIfDirty and clearInventory increments this, and an async save callback writes
     * only if the value has not changed since that save began.
     */
    private volatile long saveGeneration = 0;

    public ZombieVirtualInventory(LivingEntity entity) {
        this.entity = entity;
        // Loading must happen before the fill below, so stored stacks are kept and only untouched
        // slots become EMPTY.
        loadFromNBT();
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i] == null)
                slots[i] = ItemStack.EMPTY;
        }
    }

    /**
     * 增加物品到虚拟背包。优先合并到已有堆叠，然后放入空槽。
     *
     * @param stack 要添加的物品
     * @return 无法放入的剩余数量（0 表示全部放入）
     */
    public int addItem(ItemStack stack) {
        // A null or empty stack adds nothing and reports zero left over without taking the lock.
        if (stack == null || stack.isEmpty())
            return 0;
        lock.writeLock().lock();
        try {
            int remaining = stack.getCount();
            // First pass tops up existing stacks with the same item and components, in slot order;
            // canStack skips stacks already at 999.
            for (int i = 0; i < SLOT_COUNT && remaining > 0; i++) {
                ItemStack slot = slots[i];
                if (!slot.isEmpty() && canStack(slot, stack)) {
                    int canAdd = Math.min(MAX_STACK_SIZE - slot.getCount(), remaining);
                    if (canAdd > 0) {
                        slot.grow(canAdd);
                        remaining -= canAdd;
                    }
                }
            }
            // Second pass fills empty slots with copies of the given stack, so the caller's stack
            // is never stored or changed. For example, with one matching slot at 990, adding 20
            // puts 9 there and 11 in the first empty slot, and the method returns 0.
            for (int i = 0; i < SLOT_COUNT && remaining > 0; i++) {
                if (slots[i].isEmpty()) {
                    int canAdd = Math.min(MAX_STACK_SIZE, remaining);
                    ItemStack newStack = stack.copy();
                    newStack.setCount(canAdd);
                    slots[i] = newStack;
                    remaining -= canAdd;
                }
            }
            // Dirty is set only when at least one item was placed; a completely full inventory
            // leaves the flag unchanged.
            if (remaining < stack.getCount()) {
                dirty = true;
            }
            return remaining;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 从虚拟背包移除指定物品与数量。
     *
     * @param item  物品类型
     * @param count 需要移除的数量
     * @return 实际移除的数量
     */
    public int removeItem(Item item, int count) {
        lock.writeLock().lock();
        try {
            int removed = 0;
            // Matches on the Item alone and ignores components, so enchanted and plain stacks of
            // the same item are both taken, earliest slot first.
            for (int i = 0; i < SLOT_COUNT && removed < count; i++) {
                ItemStack slot = slots[i];
                if (!slot.isEmpty() && slot.getItem() == item) {
                    int canRemove = Math.min(slot.getCount(), count - removed);
                    slot.shrink(canRemove);
                    removed += canRemove;
                    if (slot.isEmpty()) {
                        // A stack shrunk to zero is replaced with the shared EMPTY constant, which
                        // keeps empty slots consistent with the rest of the array.
                        slots[i] = ItemStack.EMPTY;
                    }
                }
            }
            if (removed > 0) {
                dirty = true;
            }
            return removed;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Same as removeItem, except a slot counts only when its item and components both equal the
     * sample's; the sample's count is ignored.
     */
    public int removeItemExact(ItemStack matchStack, int count) {
        lock.writeLock().lock();
        try {
            int removed = 0;
            for (int i = 0; i < SLOT_COUNT && removed < count; i++) {
                ItemStack slot = slots[i];
                if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, matchStack)) {
                    int canRemove = Math.min(slot.getCount(), count - removed);
                    slot.shrink(canRemove);
                    removed += canRemove;
                    if (slot.isEmpty()) {
                        slots[i] = ItemStack.EMPTY;
                    }
                }
            }
            if (removed > 0) {
                dirty = true;
            }
            return removed;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 是否拥有至少指定数量的某物品。
     *
     * @param item  物品类型
     * @param count 需求数量
     * @return true 表示满足
     */
    public boolean hasItem(Item item, int count) {
        lock.readLock().lock();
        try {
            int total = 0;
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                // Stops at the first point where the running total reaches count; with count 0 the
                // result is true only if at least one matching stack exists.
                if (!slot.isEmpty() && slot.getItem() == item) {
                    total += slot.getCount();
                    if (total >= count)
                        return true;
                }
            }
            return false;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 统计某物品的总数量。
     *
     * @param item 物品类型
     * @return 数量
     */
    public int countItem(Item item) {
        lock.readLock().lock();
        try {
            int total = 0;
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                if (!slot.isEmpty() && slot.getItem() == item) {
                    total += slot.getCount();
                }
            }
            return total;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns a copy of the first non-empty slot that passes the predicate, so the caller cannot
     * change the stored stack; EMPTY when nothing matches.
     */
    public ItemStack findFirst(Predicate<ItemStack> predicate) {
        lock.readLock().lock();
        try {
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                if (!slot.isEmpty() && predicate.test(slot))
                    return slot.copy();
            }
            return ItemStack.EMPTY;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns a copy of the earliest stack holding this item, with its components; the swap
     * methods use that copy as the exact template to take.
     */
    public ItemStack peekItem(Item item) {
        lock.readLock().lock();
        try {
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                if (!slot.isEmpty() && slot.getItem() == item)
                    return slot.copy();
            }
            return ItemStack.EMPTY;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 换出手持物品到背包，并从背包取指定物品放入手持。
     *
     * @param hand       手
     * @param targetItem 目标物品类型
     * @return true 表示换入成功；false 表示背包无目标物品
     */
    public boolean swapToHand(InteractionHand hand, Item targetItem) {
        LivingEntity ent = this.entity;
        if (ent == null)
            return false;
        ItemStack current = ent.getItemInHand(hand);
        // The held item is stored and the hand emptied before the lookup. When the target is
        // missing, the method returns false with the hand left empty. What does not fit stays in
        // the hand, and the method then returns false without a swap.
        if (!current.isEmpty()) {
            int remaining = addItem(current);
            // copyWithCount with remaining 0 gives an empty stack, which empties the hand once
            // everything is stored.
            ent.setItemInHand(hand, current.copyWithCount(remaining));
            if (remaining > 0)
                return false;
        }
        // Each of these inventory calls takes and releases the lock on its own.
        if (hasItem(targetItem, 1)) {
            // Taking the template from the first matching stack, then removing with an exact
            // match, makes sure the item given to the hand and the unit removed come from stacks
            // with the same components.
            ItemStack toHold = peekItem(targetItem).copy();
            toHold.setCount(1);
            removeItemExact(toHold, 1);
            ent.setItemInHand(hand, toHold);
            // Also set by the removal itself; here it marks the swap as a whole as a change.
            dirty = true;
            return true;
        }
        return false;
    }

    /**
     * Moves the held item into the store and leaves any overflow in the hand; the hand ends up
     * empty only when everything fits.
     */
    public void withdrawFromHand(InteractionHand hand) {
        LivingEntity ent = this.entity;
        if (ent == null)
            return;
        ItemStack current = ent.getItemInHand(hand);
        if (!current.isEmpty()) {
            // What does not fit stays in the hand.
            ent.setItemInHand(hand, current.copyWithCount(addItem(current)));
            dirty = true;
        }
    }

  /**
   * 换出手持物品到背包，并从背包取匹配物品（组件一致）放入手持。
   */
  public boolean swapToHandExact(InteractionHand hand, ItemStack matchStack) {
    // Works like swapToHand, but the item given to the hand is built from the supplied sample
    // rather than from the stored stack.
    LivingEntity ent = this.entity;
    if (ent == null)
      return false;
    ItemStack current = ent.getItemInHand(hand);
    // What does not fit stays in the hand, and the method then returns false without a swap.
    if (!current.isEmpty()) {
      int remaining = addItem(current);
      ent.setItemInHand(hand, current.copyWithCount(remaining));
      if (remaining > 0)
        return false;
    }
    if (hasItemExact(matchStack, 1)) {
      // The held copy carries the sample's components, and the exact check above guarantees a
      // stored stack with those same components exists to take one from.
      ItemStack toHold = matchStack.copy();
      toHold.setCount(1);
      removeItemExact(toHold, 1);
      ent.setItemInHand(hand, toHold);
      dirty = true;
      return true;
    }
    return false;
  }

  /**
   * 背包中是否包含至少 count 个与给定样本物品组件完全相同的物品。
   */
  public boolean hasItemExact(ItemStack matchStack, int count) {
    // Component-exact version of hasItem, with the same early exit and the same result when count
    // is 0.
    lock.readLock().lock();
    try {
      int total = 0;
      for (int i = 0; i < SLOT_COUNT; i++) {
        ItemStack slot = slots[i];
        if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, matchStack)) {
          total += slot.getCount();
          if (total >= count)
            return true;
        }
      }
      return false;
    } finally {
      lock.readLock().unlock();
    }
  }

    /**
     * Equipment-slot counterpart of swapToHand: the current piece is stored first, and the
     * preferred item is equipped only when the old piece fit completely.
     */
    public boolean swapEquipment(EquipmentSlot slot, Item preferredItem) {
        LivingEntity ent = this.entity;
        if (ent == null)
            return false;
        ItemStack current = ent.getItemBySlot(slot);
        // What does not fit stays in the slot, and the method then returns false without a swap.
        if (!current.isEmpty()) {
            int remaining = addItem(current);
            ent.setItemSlot(slot, current.copyWithCount(remaining));
            if (remaining > 0)
                return false;
        }
        if (hasItem(preferredItem, 1)) {
            // Takes the first stored stack of the preferred item as the template, so an equipped
            // armor piece keeps that stack's components.
            ItemStack toEquip = peekItem(preferredItem).copy();
            toEquip.setCount(1);
            removeItemExact(toEquip, 1);
            ent.setItemSlot(slot, toEquip);
            dirty = true;
            return true;
        }
        return false;
    }

    /**
     * Stores whatever is in the equipment slot; the slot keeps whatever part does not fit.
     */
    public void withdrawEquipment(EquipmentSlot slot) {
        LivingEntity ent = this.entity;
        if (ent == null)
            return;
        ItemStack current = ent.getItemBySlot(slot);
        if (!current.isEmpty()) {
            // What does not fit stays in the slot.
            ent.setItemSlot(slot, current.copyWithCount(addItem(current)));
            dirty = true;
        }
    }

    /**
     * 判断物品是否"有用"，可用于自动拾取。
     * 包括：枪械、弹药、武器、工具、护甲、方块、食物、特殊物品等
     */
    public static boolean isUsefulItem(ItemStack stack) {
        // Checks run from specific to general and return on the first hit; anything not matched is
        // rejected.
        if (stack == null || stack.isEmpty())
            return false;

        Item item = stack.getItem();

        // TACZ 枪械和弹药（检查 IGun 接口或弹药 ID）
        if (ModUtils.isloadMod("tacz")) {
            if (item instanceof IGun) {
                return true;
            }
            // 通过 NBT 判断弹药（检测 AmmoId）
            var customData = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
            if (customData != null) {
                var tag = customData.copyTag();
                if (tag.contains("AmmoId")) {
                    return true;
                }
            }
        }

        // 武器
        if (item instanceof SwordItem)
            return true;
        if (item instanceof AxeItem)
            return true;
        if (item instanceof PickaxeItem)
            return true;

        // 护甲
        if (item instanceof ArmorItem)
            return true;

        // 方块
        if (item instanceof BlockItem)
            return true;

        // 食物
        if (stack.get(net.minecraft.core.component.DataComponents.FOOD) != null) {
            return true;
        }

        // 特殊物品
        if (item == Items.TNT)
            return true;
        if (item == Items.TOTEM_OF_UNDYING)
            return true;
        if (item == Items.SHIELD)
            return true;
        if (item == Items.ENDER_PEARL)
            return true;

        // 远程武器和弹药
        if (item == Items.BOW ||
            item == Items.CROSSBOW ||
            item == Items.TRIDENT)
            return true;
        if (item == Items.ARROW ||
            item == Items.SPECTRAL_ARROW ||
            item == Items.TIPPED_ARROW)
            return true;

        // 工具
        if (item == Items.FISHING_ROD)
            return true;

        // 药水
        if (item == Items.POTION ||
            item == Items.SPLASH_POTION ||
            item == Items.LINGERING_POTION)
            return true;

        // 金苹果
        if (item == Items.GOLDEN_APPLE ||
            item == Items.ENCHANTED_GOLDEN_APPLE)
            return true;

        // 其他实用物品
        if (item == Items.FIRE_CHARGE)
            return true;
        if (item == Items.FLINT_AND_STEEL)
            return true;
        if (item == Items.DISPENSER)
            return true;

        // 工具本身（挖掘工具）
        if (item instanceof net.minecraft.world.item.DiggerItem)
            return true;

        return false;
    }

    /**
     * 尝试捡起物品。
     *
     * @param stack 要捡起的物品
     * @return true 表示捡起成功（至少捡起到一些），false 表示物品无用或背包已满
     */
    public boolean tryPickup(ItemStack stack) {
        // Items not accepted by isUsefulItem are never added, even when space is free.
        if (!isUsefulItem(stack))
            return false;
        // addItem leaves the given stack's count unchanged, so this method reports success but
        // does not shrink the picked-up stack.
        int remaining = addItem(stack);
        // True when at least one item was placed, so a partial pickup also counts as success.
        return remaining < stack.getCount();
    }

    /**
     * Largest count written into a slot's saved stack; anything larger is stored separately under
     * ExtendedCount.
     */
    private static final int SERIALIZE_MAX = 99;

    private static CompoundTag encodeSlot(ItemStack stack, int slot, HolderLookup.Provider provider) {
        int realCount = stack.getCount();
        // For example, a slot of 500 arrows is saved with count 99 plus ExtendedCount 500, and a
        // slot of 40 is saved as 40 with no extra key.
        int safeCount = Math.min(realCount, SERIALIZE_MAX);
        if (safeCount <= 0)
            safeCount = 1;
        ItemStack safeCopy = stack.copy();
        safeCopy.setCount(safeCount);
        // save returns the encoded tag; the tag passed in stays as it was
        CompoundTag slotTag = (CompoundTag) safeCopy.save(provider, new CompoundTag());
        if (realCount != safeCount) {
            slotTag.putInt("ExtendedCount", realCount);
        }
        // The slot index goes into the tag so loading puts the stack back at its original position
        // even though empty slots are left out of the list.
        slotTag.putInt("Slot", slot);
        return slotTag;
    }

    private void loadFromNBT() {
        LivingEntity ent = this.entity;
        if (ent == null)
            return;

        HolderLookup.Provider provider = ent.registryAccess();

        var persistentData = ent.getPersistentData();
        // A missing or differently typed key leaves the inventory empty.
        if (!persistentData.contains(INVENTORY_KEY, Tag.TAG_LIST))
            return;

        ListTag list = persistentData.getList(INVENTORY_KEY, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slotTag = list.getCompound(i);
            if (slotTag.isEmpty()) {
                continue;
            }
            // Entries without a Slot key use their position in the list, and indices outside 0 to
            // 255 are skipped instead of overflowing the array.
            int slotIdx = slotTag.contains("Slot") ? slotTag.getInt("Slot") : i;
            if (slotIdx < 0 || slotIdx >= SLOT_COUNT) {
                continue;
            }
            // parseOptional gives an empty stack instead of failing when the entry cannot be
            // decoded.
            ItemStack stack = ItemStack.parseOptional(provider, slotTag);
            if (stack.isEmpty()) {
                if (!slotTag.contains("ExtendedCount")) {
                    continue;
                }
            }
            // Puts back the real count that encodeSlot capped, for example 99 becomes 500 again; a
            // zero or negative value keeps the decoded count.
            if (slotTag.contains("ExtendedCount")) {
                int real = slotTag.getInt("ExtendedCount");
                if (real > 0) {
                    stack.setCount(real);
                }
            }
            slots[slotIdx] = stack;
        }
    }

    /**
     * Writes synchronously on the calling thread, replacing the whole stored list with the current
     * non-empty slots, and clears dirty.
     */
    public void saveToNBT() {
        LivingEntity ent = this.entity;
        if (ent == null)
            return;
        HolderLookup.Provider provider = ent.registryAccess();
        // A read lock is enough because only the entity's data changes here, not the slot array.
        lock.readLock().lock();
        try {
            var persistentData = ent.getPersistentData();
            ListTag list = new ListTag();
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack slot = slots[i];
                if (!slot.isEmpty()) {
                    list.add(encodeSlot(slot, i, provider));
                }
            }
            persistentData.put(INVENTORY_KEY, list);
            dirty = false;
        } finally {
            lock.readLock().unlock();
        }
    }

    public boolean flushSaveIfDirty() {
        // Returns false when nothing changed or the entity is gone or dead, and true when a save
        // was started or finished.
        if (!dirty)
            return false;
        LivingEntity ent = this.entity;
        if (ent == null || !ent.isAlive())
            return false;
        // Dirty is cleared and the generation raised before copying, so a change made after this
        // point marks the inventory dirty again for the next flush.
        dirty = false;
        final long generation = ++saveGeneration;
        final List<int[]> slotIndices = new ArrayList<>();
        final List<ItemStack> snapshots = new ArrayList<>();
        lock.readLock().lock();
        try {
            // Copies are taken under the read lock so encoding can run later without touching the
            // live slots; each index entry keeps the slot number used as the saved Slot value.
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].isEmpty()) {
                    slotIndices.add(new int[] { i, slots[i].getCount() });
                    snapshots.add(slots[i].copy());
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        MinecraftServer server = ent.level().getServer();
        // Without a server the data is written synchronously instead.
        if (server == null) {
            saveToNBT();
            return true;
        }

        HolderLookup.Provider provider = ent.registryAccess();
        AsyncTaskManager.submitWithCallback(ent, server, () -> {
            ListTag list = new ListTag();
            for (int i = 0; i < snapshots.size(); i++) {
                ItemStack snapshot = snapshots.get(i);
                if (!snapshot.isEmpty()) {
                    list.add(encodeSlot(snapshot, slotIndices.get(i)[0], provider));
                }
            }
            return list;
        }, list -> {
            // A later flush or clearInventory has raised the generation, so this older list is
            // dropped and never overwrites newer data.
            if (generation != saveGeneration)
                return;
            LivingEntity e = this.entity;
            // No write happens for an entity that died or was removed while encoding was pending.
            if (e == null || !e.isAlive() || e.isRemoved())
                return;
            e.getPersistentData().put(INVENTORY_KEY, list);
        });
        return true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Empties every slot and removes the stored key under the write lock; raising the generation
     * makes any pending async save skip its write.
     */
    public void clearInventory() {
        lock.writeLock().lock();
        try {
            for (int i = 0; i < SLOT_COUNT; i++) {
                slots[i] = ItemStack.EMPTY;
            }
            LivingEntity ent = this.entity;
            if (ent != null)
                ent.getPersistentData().remove(INVENTORY_KEY);
            dirty = false;
            saveGeneration++;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns copies of the non-empty stacks in slot order, without their slot indices.
     */
    public List<ItemStack> snapshot() {
        lock.readLock().lock();
        try {
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].isEmpty())
                    items.add(slots[i].copy());
            }
            return items;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Besides matching item and components, the target must still be below 999, which saves the
     * merge pass from working on full stacks.
     */
    private boolean canStack(ItemStack a, ItemStack b) {
        // 比较物品类型和组件（NBT），但不比较数量
        return ItemStack.isSameItemSameComponents(a, b) && a.getCount() < MAX_STACK_SIZE;
    }

    /**
     * Same result as snapshot: copies of the non-empty stacks in slot order.
     */
    public List<ItemStack> getAllItems() {
        lock.readLock().lock();
        try {
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].isEmpty()) {
                    items.add(slots[i].copy());
                }
            }
            return items;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Counts occupied slots, not items; a slot of 999 counts once.
     */
    public int getUsedSlots() {
        lock.readLock().lock();
        try {
            int count = 0;
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (!slots[i].isEmpty())
                    count++;
            }
            return count;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns null for a null or removed entity; a dying one (health 0, as in LivingDeathEvent)
     * still reaches its backpack. A cached instance whose entity is gone is replaced by a fresh
     * one loaded from stored data.
     */
    public static ZombieVirtualInventory getOrCreate(LivingEntity entity) {
        if (entity == null)
            return null;
        UUID uuid = entity.getUUID();
        ZombieVirtualInventory cached = CACHE.get(uuid);
        if (cached != null) {
            // Only removal makes a cached instance invalid here; a dead but not removed entity
            // keeps its instance.
            if (cached.entity != null && !cached.entity.isRemoved()) {
                return cached;
            }
            // The two-argument remove drops the entry only if it still maps to this stale
            // instance, so a replacement added by another thread stays.
            CACHE.remove(uuid, cached);
        }
        // A removed entity gets no new instance, so its stored data is not loaded into the cache
        // again.
        if (entity.isRemoved())
            return null;
        ZombieVirtualInventory inv = new ZombieVirtualInventory(entity);
        ZombieVirtualInventory existing = CACHE.putIfAbsent(uuid, inv);
        // If another thread added an instance first, that one is returned and the one just loaded
        // is discarded, so every caller shares one instance for each UUID.
        return existing != null ? existing : inv;
    }

    public static boolean hasInventory(LivingEntity entity) {
        if (entity == null)
            return false;
        // Checks only for the stored key, whatever its type; an inventory held only in the cache
        // and never saved is not seen.
        return entity.getPersistentData().contains(INVENTORY_KEY);
    }

    public static void initDefaultInventory(LivingEntity entity, int totemCount, int blockCount) {
        // For Zombie instances the work goes to RevivalTotemHandler.initZombieInventory, and
        // totemCount and blockCount are not used.
        if (entity instanceof Zombie) {
            RevivalTotemHandler.initZombieInventory((Zombie) entity);
            return;
        }
        ZombieVirtualInventory inv = getOrCreate(entity);
        if (inv == null)
            return;
        if (totemCount > 0) {
            inv.addItem(new ItemStack(Items.TOTEM_OF_UNDYING, totemCount));
        }
        if (blockCount > 0) {
            // Counts above 999 spread over several slots, for example 1500 cobblestone fills one
            // slot with 999 and the next with 501.
            inv.addItem(new ItemStack(Blocks.COBBLESTONE, blockCount));
        }
        // Saved at once so hasInventory sees the key without waiting for a flush.
        inv.saveToNBT();
    }

    public static void cleanupInventory(LivingEntity entity) {
        if (entity == null)
            return;
        UUID uuid = entity.getUUID();
        // When an instance is cached, clearInventory removes the stored key and cancels pending
        // async writes; otherwise only the key is removed.
        ZombieVirtualInventory cached = CACHE.remove(uuid);
        if (cached != null) {
            cached.clearInventory();
        } else if (hasInventory(entity)) {
            entity.getPersistentData().remove(INVENTORY_KEY);
        }
    }

    public static void cleanupExpiredCache() {
        CACHE.entrySet().removeIf(entry -> {
            ZombieVirtualInventory inv = entry.getValue();
            if (inv == null)
                return true;
            LivingEntity ent = inv.entity;
            // Unlike getOrCreate, this also drops entries whose entity is dead but not yet
            // removed.
            return ent == null || !ent.isAlive() || ent.isRemoved();
        });
    }

    public static int flushAllDirty() {
        int saved = 0;
        // Iterating the concurrent map's values lets this run while other threads add or remove
        // entries.
        for (ZombieVirtualInventory inv : CACHE.values()) {
            if (inv != null && inv.flushSaveIfDirty()) {
                saved++;
            }
        }
        return saved;
    }
    
    /**
     * 从虚拟背包中提取指定弹药类型的弹药。
     * 
     * @param targetAmmoId 目标弹药 ID
     * @param requestCount 需要提取的数量
     * @return 实际提取的数量（可能小于请求数量，如果背包中没有足够的弹药）
     */
    public int extractAmmo(net.minecraft.resources.ResourceLocation targetAmmoId, int requestCount) {
        // A null id or a count of zero or less returns 0 at once, without locking.
        if (targetAmmoId == null || requestCount <= 0) {
            return 0;
        }
        
        lock.writeLock().lock();
        try {
            int remaining = requestCount;
            
            // 遍历所有槽位，找到匹配的弹药
            for (int i = 0; i < SLOT_COUNT && remaining > 0; i++) {
                ItemStack slot = slots[i];
                if (slot.isEmpty()) {
                    continue;
                }
                
                // 检查是否是该弹药类型
                if (isTargetAmmo(slot, targetAmmoId)) {
                    int currentCount = slot.getCount();
                    if (currentCount <= 0) {
                        continue;
                    }
                    int toExtract = Math.min(remaining, currentCount);
                    slot.shrink(toExtract);
                    remaining -= toExtract;
                    
                    if (slot.isEmpty()) {
                        slots[i] = ItemStack.EMPTY;
                    }
                }
            }
            
            int extracted = requestCount - remaining;
            if (extracted > 0) {
                dirty = true;
            }
            return extracted;
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * 检查物品堆是否是目标弹药类型。
     */
    private boolean isTargetAmmo(ItemStack stack, net.minecraft.resources.ResourceLocation targetAmmoId) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        
        // 优先使用 TACZ 的 IAmmo 接口
        if (ModUtils.isloadMod("tacz")) {
            if (stack.getItem() instanceof com.tacz.guns.api.item.IAmmo ammoItem) {
                // The id comes from the IAmmo item when it gives one; if it gives null, the custom
                // data check below runs instead.
                net.minecraft.resources.ResourceLocation ammoId = ammoItem.getAmmoId(stack);
                if (ammoId != null) {
                    return ammoId.equals(targetAmmoId);
                }
            }
        }
        
        // 降级方案：检查 CustomData 组件中的 AmmoId
        var customData = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        if (customData != null) {
            var tag = customData.copyTag();
            if (tag.contains("AmmoId", net.minecraft.nbt.Tag.TAG_STRING)) {
                String ammoIdStr = tag.getString("AmmoId");
                // Compares against the id's string form, so the stored AmmoId must be written in
                // the same form to match.
                return targetAmmoId.toString().equals(ammoIdStr);
            }
        }
        
        return false;
    }

    public static boolean isAmmoItemStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        // Returns false for every stack when tacz is not loaded, so the index-based ammo methods
        // see no ammo then.
        if (ModUtils.isloadMod("tacz")) {
            if (stack.getItem() instanceof com.tacz.guns.api.item.IAmmo) {
                return true;
            }
            var customData = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
            if (customData != null) {
                var tag = customData.copyTag();
                return tag.contains("AmmoId", net.minecraft.nbt.Tag.TAG_STRING);
            }
        }
        return false;
    }

    /**
     * Counts ammo stacks, not rounds; two slots of the same ammo count as two.
     */
    public int countAmmoSlots() {
        lock.readLock().lock();
        try {
            int count = 0;
            for (ItemStack slot : slots) {
                if (isAmmoItemStack(slot)) {
                    count++;
                }
            }
            return count;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * ammoIndex counts only ammo stacks in slot order; with ammo in slots 3 and 7, index 1 refers
     * to slot 7, and the result is a copy.
     */
    public ItemStack getAmmoStackView(int ammoIndex) {
        lock.readLock().lock();
        try {
            int seen = 0;
            for (ItemStack slot : slots) {
                if (!isAmmoItemStack(slot)) {
                    continue;
                }
                if (seen == ammoIndex) {
                    return slot.copy();
                }
                seen++;
            }
            return ItemStack.EMPTY;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Uses the same ammo-only indexing as getAmmoStackView, so an index read earlier points to the
     * same stack only while no ammo slot has been added or emptied in between.
     */
    public int extractAmmoStack(int ammoIndex, int amount) {
        if (amount <= 0) return 0;
        lock.writeLock().lock();
        try {
            int seen = 0;
            for (int i = 0; i < slots.length; i++) {
                ItemStack slot = slots[i];
                if (!isAmmoItemStack(slot)) {
                    continue;
                }
                if (seen != ammoIndex) {
                    seen++;
                    continue;
                }
                // Takes at most what the stack holds and returns the amount actually removed; an
                // index past the last ammo stack returns 0.
                int toExtract = Math.min(amount, slot.getCount());
                if (toExtract <= 0) {
                    return 0;
                }
                slot.shrink(toExtract);
                if (slot.isEmpty()) {
                    slots[i] = ItemStack.EMPTY;
                }
                dirty = true;
                return toExtract;
            }
            return 0;
        } finally {
            lock.writeLock().unlock();
        }
    }
}
