/*
 * Drives a mob's ranged attack from its brain: while it has a live target and holds a bow,
 * crossbow, trident, snowball, egg or experience bottle, it closes to range, watches the target
 * and fires. Every start check, continue check and tick calls determineWeapon, which rewrites the
 * shared weaponHand and weaponType fields. handleWeaponLogic and executeShoot then read those
 * fields, so they must only run after that call. handleWeaponLogic runs a per-weapon sequence over
 * attackTime and the item-use timer, and executeShoot spawns the projectiles, with
 * createCustomArrow and shootArrowAtTarget building and aiming arrows. start and stop reset the
 * counters and set or remove a persistent-data flag.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class RangedAttackBehavior extends Behavior<Mob> {
    private final double speedModifier;
    /**
     * Cooldown in ticks after a shot; for throwables it is also the exact spacing between throws,
     * because the counter is decremented before it is tested.
     */
    private final int attackInterval;
    /**
     * Stored squared so range checks compare against distanceToSqr without a square root; a radius
     * of 15 gives 225.
     */
    private final float attackRadiusSqr;

    /**
     * Countdown shared by all weapon types; -1 means no cooldown is pending, so a throwable fires
     * on its first eligible tick because --attackTime gives -2.
     */
    private int attackTime = -1;
    /**
     * Consecutive ticks with line of sight; any tick without sight resets it to 0.
     */
    private int seeTime;

    /**
     * Rewritten by determineWeapon on every call; null when neither hand holds a ranged item.
     */
    private InteractionHand weaponHand;
    private RangedWeaponType weaponType;

    enum RangedWeaponType {
        BOW,        // 弓箭
        CROSSBOW,   // 弩
        TRIDENT,    // 三叉戟
        THROWABLE   // 雪球、鸡蛋等
    }

    public RangedAttackBehavior(double speedModifier, int attackInterval, float attackRadius) {
        // Runs only while the ATTACK_TARGET memory is present; 1200 is the duration in ticks
        // handed to Behavior.
        super(Map.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), 1200);
        this.speedModifier = speedModifier;
        this.attackInterval = attackInterval;
        this.attackRadiusSqr = attackRadius * attackRadius;
    }

    // --- 开始逻辑 ---
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        LivingEntity target = mob.getTarget();
        if (target != null && target.isAlive()) {
            // determineWeapon also refreshes weaponHand and weaponType here as a side effect.
            return determineWeapon(mob) != null
                    && mob.getSensing().hasLineOfSight(target);
        }
        return false;
    }

    // --- 维持逻辑 ---
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && determineWeapon(mob) != null;
    }

    // --- 开始/停止 ---
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        this.seeTime = 0;
        this.attackTime = -1;
        // Marks the mob in its persistent data for as long as the behavior runs; stop removes the
        // same key.
        mob.getPersistentData().putBoolean(ModUtils.KeyWraps("ranged_attack_lock"), true);
    }

    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();
        // Calling determineWeapon before handleWeaponLogic keeps the hand and type current even if
        // the mob swapped items since the last tick.
        if (target != null && determineWeapon(mob) != null) {
            boolean canSee = mob.getSensing().hasLineOfSight(target);
            // 1. 视线处理
            if (canSee) {
                this.seeTime++;
            } else {
                this.seeTime = 0;
            }

            // 2. 移动逻辑
            double distSqr = mob.distanceToSqr(target);
            // The mob halts only after the target has been seen for at least 5 ticks in a row and
            // is inside the radius; otherwise it keeps pathing toward the target, which also
            // brings it back into view.
            if (distSqr <= this.attackRadiusSqr && this.seeTime >= 5) {
                mob.getNavigation().stop();
            } else {
                mob.getNavigation().moveTo(target, this.speedModifier);
            }

            // 3. 视线锁定
            mob.getLookControl().setLookAt(target, 30.0F, 30.0F);

            // 4. 使用物品逻辑
            handleWeaponLogic(mob, target, canSee, distSqr);
        }
    }

    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        this.seeTime = 0;
        this.attackTime = -1;
        mob.stopUsingItem(); // 停止举弓/举弩动作
        mob.getPersistentData().remove(ModUtils.KeyWraps("ranged_attack_lock"));
    }

    // --- 核心武器处理逻辑 ---

    private void handleWeaponLogic(Mob mob, LivingEntity target, boolean canSee, double distSqr) {
        ItemStack weaponStack = mob.getItemInHand(weaponHand);
        if (weaponStack.isEmpty()) return;

        switch (weaponType) {
            case BOW:
            case TRIDENT: // 三叉戟和弓箭的使用逻辑相似：蓄力 -> 射击
                // While cooling down, the tick only counts attackTime down. With attackInterval
                // 20, a shot is followed by 20 idle ticks, then the weapon is raised and drawn for
                // 20 more.
                if (attackTime > 0) {
                    attackTime--;
                    return;
                }

                // 未开始使用 -> 尝试举起
                if (!mob.isUsingItem()) {
                    // Drawing begins only with sight and range, so the weapon is not raised from
                    // afar.
                    if (canSee && distSqr <= this.attackRadiusSqr) {
                        mob.startUsingItem(weaponHand);
                    }
                }
                // 正在使用 -> 检查蓄力进度
                else {
                    // If the mob is using an item in its other hand, nothing is touched and that
                    // use continues.
                    if (mob.getUsedItemHand() != weaponHand) return; // 手不对，停止检查

                    int useDuration = mob.getTicksUsingItem();

                    // 20 ticks of use count as a full draw for both bow and trident; the weapon
                    // stays drawn until then.
                    if (useDuration >= 20) {
                        // 蓄力完成时视线丢失 -> 放下并短暂冷却
                        if (!canSee) {
                            mob.stopUsingItem();
                            // A short 10-tick pause instead of the full interval, so a redraw can
                            // start soon after sight returns.
                            attackTime = 10;
                        } else {
                            executeShoot(mob, target, weaponStack);
                            mob.stopUsingItem();
                            attackTime = this.attackInterval;
                        }
                    }
                }
                break;
            case CROSSBOW:
                boolean isCharged = CrossbowItem.isCharged(weaponStack);
                // Loading ignores sight and range: an unloaded crossbow is drawn at once and
                // released when the stack's own charge duration has passed.
                if (!isCharged) {
                    if (mob.isUsingItem()) {
                        if (mob.getUsedItemHand() != weaponHand) return; // 手对不上，不管

                        int useDuration = mob.getTicksUsingItem();
                        if (useDuration >= CrossbowItem.getChargeDuration(weaponStack, mob)) {
                            mob.releaseUsingItem();
                        }
                    } else {
                        mob.startUsingItem(weaponHand);
                    }
                } else if (canSee && distSqr <= this.attackRadiusSqr) {
                    executeShoot(mob, target, weaponStack);
                    // Firing happens here instead of through the crossbow item, so the loaded
                    // projectiles are emptied by hand. The next tick then sees an uncharged
                    // crossbow and starts reloading.
                    weaponStack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY); // 【关键】清空十字弓内容物
                    mob.swing(weaponHand);
                }
                break;

            case THROWABLE:
                // Because of the predecrement, attackTime keeps falling below zero while the
                // target is out of sight or range, so the throw comes on the first tick when both
                // conditions hold again.
                if (--attackTime <= 0 &&
                        canSee &&
                        distSqr <= this.attackRadiusSqr) {
                    executeShoot(mob, target, weaponStack);
                    this.attackTime = this.attackInterval; // 重置冷却
                }
                break;
        }
    }

    /**
     * Spawns the projectile for the current weaponType and swings the weapon hand. It relies on
     * weaponHand and weaponType already being set.
     */
    private void executeShoot(Mob mob, LivingEntity target, ItemStack weaponStack) {
        switch (weaponType) {
            case BOW: {
                // 寻找弹药
                ItemStack ammo = mob.getProjectile(weaponStack);
                if (ammo.isEmpty()) ammo = new ItemStack(Items.ARROW); // 兜底
                // 创建弹药实体
                AbstractArrow arrow = createCustomArrow(mob, ammo, 1.0f);
                // 朝目标发射
                shootArrowAtTarget(mob, target, arrow, 0.0, 1.6f, 1.0f);
                mob.level().addFreshEntity(arrow);
                mob.swing(weaponHand);
                break;
            }
            case CROSSBOW: {
                // 寻找弹药
                ItemStack ammo = mob.getProjectile(weaponStack);
                if (ammo.isEmpty()) ammo = new ItemStack(Items.ARROW); // 兜底

                // Three arrows fan out around the aim line. Each is rotated by its yaw offset in
                // shootArrowAtTarget and uses a wider inaccuracy than the bow's single shot.
                double[] yawOffsets = {-10.0, 0.0, 10.0}; // 左10°，中心0°，右10°

                for (double offset : yawOffsets) {
                    AbstractArrow arrow = createCustomArrow(mob, ammo, 1.0f);
                    // 初速度 1.6f，散布 2.0f
                    shootArrowAtTarget(mob, target, arrow, offset, 1.6f, 2.0f);
                    mob.level().addFreshEntity(arrow);
                }
                mob.swing(weaponHand);
                break;
            }
            case TRIDENT: {
                // 创建实体
                // 注意：createMobProjectileCopy 会移除忠诚附魔
                ItemStack throwStack = createMobProjectileCopy(weaponStack, mob);
                // The thrown trident carries the Loyalty-free copy, while the stack in hand is not
                // shrunk, so the mob keeps its trident.
                ThrownTrident trident = new ThrownTrident(mob.level(), mob, throwStack);
                // 计算轨迹
                double dx = target.getX() - mob.getX();
                double dz = target.getZ() - mob.getZ();
                // Aims at one third of the target's height. The extra dist * 0.2 upward lifts the
                // shot against drop, so a target 10 blocks away adds 2 to dy.
                double dy = target.getY(0.333) - trident.getY();
                double dist = Math.sqrt(dx * dx + dz * dz);

                // 发射 (速度 1.6f)
                trident.shoot(dx, dy + dist * 0.2, dz, 1.6f, 1.0f);
                mob.level().addFreshEntity(trident);
                mob.swing(weaponHand);
                break;
            }
            case THROWABLE: {
                Snowball snowball = new Snowball(mob.level(), mob); // 所有投掷物都以雪球形式发射
                double dx = target.getX() - mob.getX();
                double dz = target.getZ() - mob.getZ();
                double dy = target.getY(0.333) - snowball.getY();
                double dist = Math.sqrt(dx * dx + dz * dz);

                snowball.shoot(dx, dy + dist * 0.2, dz, 1.2f, 1.0f); // 投掷物速度稍慢
                mob.level().addFreshEntity(snowball);
                mob.swing(weaponHand);

                // 消耗投掷物（经验瓶不消耗）
                if (weaponStack.getItem() != Items.EXPERIENCE_BOTTLE) {
                    EquipmentSlot slot = (weaponHand == InteractionHand.MAIN_HAND) ?
                            EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;

                    weaponStack.shrink(1);
                    if (weaponStack.isEmpty()) {
                        mob.setItemSlot(slot, ItemStack.EMPTY);
                    }
                }
                break;
            }
        }
    }

    // 复制手中的三叉戟作为弹体，并移除忠诚附魔
    private static ItemStack createMobProjectileCopy(ItemStack handStack, Mob mob) {
        // 1. 复制一份新的物品栈 (这是要发射出去的弹体)
        ItemStack copy = handStack.copy();
        if (copy.isEmpty()) return copy; // 如果是空气直接返回空
        // 2. 获取附魔列表 (如果没有则是空的)
        ItemEnchantments enchantments = copy.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // 只有存在附魔时，才需要进行复杂的筛选操作
        if (enchantments.isEmpty()) {
            return copy;
        }
        // 3. 创建可变的附魔组件副本
        // (因为原版的 ItemEnchantments 是只读的，我们需要 .Mutable 来修改)
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(enchantments);
        // 4. 移除忠诚附魔
        mutable.removeIf(holder -> holder.is(Enchantments.LOYALTY));
        // 5. 将修改后的附魔写回物品，并返回
        copy.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
        return copy;
    }

    /**
     * 创建不可拾取、可能附带减益效果的箭矢
     */
    private AbstractArrow createCustomArrow(Mob mob, ItemStack ammoStack, float velocity) {
        // 使用标准 (Vanilla) 方法获取默认箭矢实体
        AbstractArrow arrow = ProjectileUtil.getMobArrow(mob, ammoStack, velocity, mob.getItemInHand(weaponHand));

        // Arrows from this behavior can never be picked up after landing.
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;

        // 1. [35% 概率] 给箭矢附加减益效果
        if (mob.getRandom().nextFloat() < 0.35f) {
            // 只有在这 35% 的情况下才去 new 一个新的药水对象
            if (arrow instanceof Arrow) {
                // Reached in about 35% of shots, and only for plain Arrow entities; other
                // AbstractArrow kinds still spend the roll but never get an effect.
                MobEffectInstance negativeEffect = getRandomNegativeEffect(mob);
                ((Arrow) arrow).addEffect(negativeEffect);
            }
        }

        return arrow;
    }

    /**
     * 这是一个辅助函数，用于处理散射角度的数学计算
     */
    private void shootArrowAtTarget(Mob mob, LivingEntity target, AbstractArrow arrow, double yawOffsetDegrees, float velocity, float inaccuracy) {
        // The aim vector runs from the shooter to one third of the target's height, with dy
        // measured from the arrow's spawn height.
        double dx = target.getX() - mob.getX();
        double dz = target.getZ() - mob.getZ();
        double dy = target.getY(0.333D) - arrow.getY();
        double dist = Math.sqrt(dx * dx + dz * dz);

        if (yawOffsetDegrees != 0) {
            // Rotates the horizontal (dx, dz) by the offset while keeping its length: dx 10, dz 0
            // at 10 degrees gives about (9.85, 1.74).
            double radians = Math.toRadians(yawOffsetDegrees);
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);
            double newDx = dx * cos - dz * sin;
            double newDz = dx * sin + dz * cos;
            dx = newDx;
            dz = newDz;
        }
        // The upward dist * 0.2 term counters drop; a target 20 blocks away gets 4 added to dy.
        arrow.shoot(dx, dy + dist * 0.2, dz, velocity, inaccuracy);
    }

    private MobEffectInstance getRandomNegativeEffect(Mob mob) {
        // nextInt(7) returns 0 to 6, so each effect has a 1 in 7 chance, and 6 falls to the
        // default case. Durations are in ticks at 20 per second, and amplifier 1 means level II.
        int choice = mob.getRandom().nextInt(7);
        return switch (choice) {
            case 0: // 缓慢 II (5秒)
                yield new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1);
            case 1: // 虚弱 (6秒)
                yield new MobEffectInstance(MobEffects.WEAKNESS, 120, 0);
            case 2: // 中毒 (5秒)
                yield new MobEffectInstance(MobEffects.POISON, 100, 0);
            case 3: // 凋零 (4秒)
                yield new MobEffectInstance(MobEffects.WITHER, 80, 0);
            case 4: // 失明 (5秒)
                yield new MobEffectInstance(MobEffects.BLINDNESS, 100, 0);
            case 5: // 反胃 (8秒)
                yield new MobEffectInstance(MobEffects.CONFUSION, 160, 0);
            default: // 瞬间伤害
                yield new MobEffectInstance(MobEffects.HARM, 1, 0);
        };
    }

    private InteractionHand determineWeapon(Mob mob) {
        // Both fields are cleared first, so a mob with no ranged item ends with a null hand and
        // type. The main hand wins when both hands qualify.
        this.weaponHand = null;
        this.weaponType = null;

        if (isRanged(mob.getMainHandItem())) {
            this.weaponHand = InteractionHand.MAIN_HAND;
            this.weaponType = getType(mob.getMainHandItem());
        } else if (isRanged(mob.getOffhandItem())) {
            this.weaponHand = InteractionHand.OFF_HAND;
            this.weaponType = getType(mob.getOffhandItem());
        }
        return this.weaponHand; // 如果返回 null，说明手里没有远程武器
    }

    private boolean isRanged(ItemStack s) {
        if (s.isEmpty()) return false;
        Item i = s.getItem();
        return i instanceof BowItem ||
                i instanceof CrossbowItem ||
                i instanceof TridentItem ||
                i == Items.SNOWBALL ||
                i == Items.EGG ||
                i == Items.EXPERIENCE_BOTTLE;
    }

    private RangedWeaponType getType(ItemStack s) {
        Item i = s.getItem();
        if (i instanceof BowItem) return RangedWeaponType.BOW;
        if (i instanceof CrossbowItem) return RangedWeaponType.CROSSBOW;
        if (i instanceof TridentItem) return RangedWeaponType.TRIDENT;

        // Falling back to THROWABLE is only right because isRanged has already limited the
        // remaining items to snowball, egg or experience bottle.
        return RangedWeaponType.THROWABLE;
    }
}
