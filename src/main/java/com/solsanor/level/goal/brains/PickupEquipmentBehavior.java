/*
 * Makes a mob walk to a dropped sword, axe, digging tool, armour piece, shield, bow, crossbow or
 * trident within reach and take it. It equips a sword, axe or armour piece when that item scores
 * higher than the one it replaces, and otherwise stores the item in a ZombieVirtualInventory. All
 * state lives in the mob's persistent data: a countdown that the start check decrements, and the
 * entity id of the chosen item, which start, canStillUse and tick resolve back to a live
 * ItemEntity. A run ends on pickup, on loss of the item or after 100 ticks, and stop then clears
 * the target and sets the countdown to 100.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.utils.ModUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class PickupEquipmentBehavior extends Behavior<Mob> {

    private static final String KEY_COOLDOWN = ModUtils.KeyWraps("pickup_cooldown");
    private static final String KEY_TARGET_ITEM_ID = ModUtils.KeyWraps("pickup_target_id");

    public PickupEquipmentBehavior() {
        // No memory requirements; 100 is the run duration in ticks, after which Behavior stops the
        // run even if the item was not reached.
        super(Map.of(), 100);
    }

    private int getCooldown(Mob mob) {
        return mob.getPersistentData().getInt(KEY_COOLDOWN);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_COOLDOWN, val);
    }

    private ItemEntity getTargetItem(ServerLevel level, Mob mob) {
        int id = mob.getPersistentData().getInt(KEY_TARGET_ITEM_ID);
        // A missing key reads back as 0, so 0 means no target is stored.
        if (id == 0) return null;
        // getEntity yields null for an id that no longer resolves, and instanceof fails on null,
        // so a vanished item also returns null.
        if (level.getEntity(id) instanceof ItemEntity item && item.isAlive()) {
            return item;
        }
        return null;
    }

    private void setTargetItem(Mob mob, ItemEntity item) {
        if (item == null) {
            mob.getPersistentData().remove(KEY_TARGET_ITEM_ID);
        } else {
            mob.getPersistentData().putInt(KEY_TARGET_ITEM_ID, item.getId());
        }
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // The countdown drops by one per start check, not per tick; after stop sets 100, the next
        // 100 checks return false.
        int cd = getCooldown(mob);
        if (cd > 0) {
            setCooldown(mob, cd - 1);
            return false;
        }

        // 如果已经在攻击目标，跳过
        if (mob.getTarget() != null && mob.getTarget().isAlive()) return false;

        // nextInt(100) gives 0 to 99 and only 0 to 20 pass, so 21 of 100 checks go on to search.
        if (mob.getRandom().nextInt(100) > 20) return false; // 只有约20%概率去捡

        // 寻找附近的装备品
        ItemEntity nearby = findNearbyEquipment(level, mob);
        if (nearby != null) {
            // The id must be stored before returning true, because start reads it back to set the
            // path.
            setTargetItem(mob, nearby);
            return true;
        }
        return false;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // After tick picks the item up and clears the id, this returns false on the next check,
        // which is what ends a successful run and triggers stop.
        ItemEntity target = getTargetItem(level, mob);
        // 目标消失、被捡走、距离太远(>8格)则放弃
        return target != null && target.isAlive() && mob.distanceToSqr(target) <= 64.0;
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        ItemEntity target = getTargetItem(level, mob);
        if (target != null) {
            mob.getNavigation().moveTo(target, 1.0);
        }
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        ItemEntity target = getTargetItem(level, mob);
        if (target == null || !target.isAlive()) return;

        // 简单的导航刷新
        if (mob.getNavigation().isDone()) {
            // The path is renewed only when the previous one has finished or failed, so a moving
            // item is chased without re-pathing every tick.
            mob.getNavigation().moveTo(target, 1.0);
        }

        // 拾取判定
        if (mob.distanceToSqr(target) < 2.25) { // 1.5格内
            pickup(mob, target);
            // Clearing the id here makes canStillUse fail, so the run stops after one pickup.
            setTargetItem(mob, null);
        }
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        setTargetItem(mob, null);
        mob.getNavigation().stop();
        setCooldown(mob, 100); // 捡完或失败后休息5秒
    }

    // --- 核心逻辑：寻找更好的装备 ---

    private ItemEntity findNearbyEquipment(ServerLevel level, Mob mob) {
        // The first qualifying entity in the returned list wins, not the nearest one, and the box
        // reaches farther than 8 blocks at its corners, so a chosen item can already fail the
        // 8-block check in canStillUse.
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(8.0));
        for (ItemEntity item : items) {
            if (item.isAlive() && !item.getItem().isEmpty()) {
                // 简单过滤：必须是工具或盔甲
                if (isEquipment(item.getItem())) {
                    // 这里先全收，在拾取时判断是否更好
                    return item;
                }
            }
        }
        return null;
    }

    private boolean isEquipment(ItemStack stack) {
        Item item = stack.getItem();
        return item instanceof SwordItem || item instanceof AxeItem ||
                item instanceof ArmorItem || item instanceof ShieldItem ||
                item instanceof BowItem || item instanceof CrossbowItem ||
                item instanceof TridentItem || item instanceof DiggerItem; // 铁镐等
    }

    // --- 核心逻辑：拾取与替换 (Virtual Inventory Integration) ---

    private void pickup(Mob mob, ItemEntity targetItem) {
        ItemStack stack = targetItem.getItem();
        if (stack.isEmpty()) return;

        // 1. 获取虚拟背包
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv == null) return;

        // 2. 判断物品类型并处理
        Item item = stack.getItem();

        // Only swords and axes compete for the main hand; shields, bows, crossbows, tridents and
        // digging tools fall through to the inventory-only branch below.
        if (item instanceof SwordItem || item instanceof AxeItem) {
            // --- 武器逻辑 ---
            if (shouldReplaceMainHand(mob, stack)) {
                // 替换手持：旧武器 -> 背包
                ItemStack oldMain = mob.getMainHandItem();
                if (!oldMain.isEmpty()) {
                    // 背包放不下的部分掉在地上
                    int leftOver = inv.addItem(oldMain.copy());
                    if (leftOver > 0) mob.spawnAtLocation(oldMain.copyWithCount(leftOver));
                }
                // 装备新武器
                ItemStack singleEquip = stack.split(1);
                mob.setItemSlot(EquipmentSlot.MAINHAND, singleEquip);
            } else {
                // 不更好 -> 背包
                int leftOver = inv.addItem(stack.copy());
                // This resizes the ground entity's stack in place, so a count of 0 empties it and
                // the entity is discarded below.
                stack.setCount(leftOver); // 地上只留下背包放不下的部分
            }

        } else if (item instanceof ArmorItem armor) {
            // --- 盔甲逻辑 ---
            EquipmentSlot slot = armor.getEquipmentSlot();
            ItemStack oldArmor = mob.getItemBySlot(slot);

            // The comparison is strict: armour with an equal score goes to the inventory instead
            // of the slot.
            if (oldArmor.isEmpty() || getItemValue(stack) > getItemValue(oldArmor)) {
                // 更优或空位 -> 替换
                if (!oldArmor.isEmpty()) {
                    // 背包放不下的部分掉在地上
                    int leftOver = inv.addItem(oldArmor.copy());
                    if (leftOver > 0) mob.spawnAtLocation(oldArmor.copyWithCount(leftOver));
                }
                ItemStack singleEquip = stack.split(1);
                mob.setItemSlot(slot, singleEquip);
            } else {
                // 不更优 -> 背包
                int leftOver = inv.addItem(stack.copy());
                stack.setCount(leftOver);
            }

        } else {
            // --- 其他物品 (工具/杂项) ---
            // 尝试放入背包
            int leftOver = inv.addItem(stack.copy());

            // 如果背包没位置了，就不捡地上的 (保持原样)
            stack.setCount(leftOver); // 计算剩余
        }

        // 3. 处理地上的实体
        if (stack.isEmpty()) {
            // The entity is removed only when its stack is fully used up, so a partly taken stack
            // stays on the ground for a later run.
            targetItem.discard();
        }

        // 4. 数据持久化
        inv.saveToNBT();
    }

    private boolean shouldReplaceMainHand(Mob mob, ItemStack newItem) {
        ItemStack cur = mob.getMainHandItem();
        // An empty main hand is always replaced, whatever the new item scores.
        if (cur.isEmpty()) return true;
        // Scores from different categories are compared directly; for example, an unenchanted,
        // undamaged sword with tier bonus 2 scores 3.5 and loses to an undamaged bow at 4.0.
        return getItemValue(newItem) > getItemValue(cur);
    }

    /**
     * Empty scores 0, so any scored item beats an empty slot. Example armour: defense 6,
     * enchantment levels summing to 3, half durability gives 6 + 3 + 0.5 * 2 = 10.
     */
    private double getItemValue(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        Item item = stack.getItem();

        // 1. 盔甲评分
        if (item instanceof ArmorItem armor) {
            // 基础防御值
            double defense = armor.getDefense();
            // 附魔加成
            double enchantment = enchantmentLevels(stack); // 简化
            // 耐久度加成 (新甲优于旧甲)
            double durabilityRatio = stack.isDamageableItem() ? (double)(stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage() : 1.0;
            // Armour durability weighs 2.0 against 1.5 for tiered items and 1.0 for shields and
            // ranged weapons.
            return defense + enchantment + (durabilityRatio * 2.0);
        }

        // 2. 武器评分 (剑、斧)
        if (item instanceof TieredItem tieredItem) {
            // 使用 getAttackDamageBonus 获取基础攻击力 (材质属性)
            // 注意：tieredItem.getTier().getAttackDamageBonus() 返回的是 float
            double attack = tieredItem.getTier().getAttackDamageBonus();

            double enchantment = enchantmentLevels(stack);
            // The isDamageableItem test keeps the division away from stacks that cannot take
            // damage; such stacks count as full durability, 1.0.
            double durabilityRatio = stack.isDamageableItem() ? (double)(stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage() : 1.0;

            // Example: tier bonus 2, enchantment levels summing to 5, full durability gives 2 + 5 +
            // 1.5 = 8.5.
            return attack + enchantment + (durabilityRatio * 1.5);
        }

        // 3. 盾牌评分 (盾牌是 ShieldItem，不是 ArmorItem)
        if (item instanceof ShieldItem) {
            double enchantment = enchantmentLevels(stack);
            double durabilityRatio = stack.isDamageableItem() ? (double)(stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage() : 1.0;
            // 盾牌默认视为防御值 1.0
            return 1.0 + enchantment + durabilityRatio;
        }

        // 4. 远程武器
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            double enchantment = enchantmentLevels(stack);
            double durabilityRatio = stack.isDamageableItem() ? (double)(stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage() : 1.0;
            // Ranged weapons start from a fixed base of 3.0 instead of a material value.
            return 3.0 + enchantment + durabilityRatio;
        }

        // Any other item, such as a trident, scores a flat 1.0 with no enchantment or durability
        // bonus.
        return 1.0;
    }

    /** The sum of the levels of the enchantments on the stack (not the material's enchantability). */
    private static int enchantmentLevels(ItemStack stack) {
        ItemEnchantments enchantments = stack.getEnchantments();
        return enchantments.keySet().stream().mapToInt(enchantments::getLevel).sum();
    }
}
