/*
 * Drives a one-off leap at the brain's attack target for a mob holding a tiered melee item, then
 * strikes on arrival. checkExtraStartConditions gates the leap (weapon, locks, cooldown, footing,
 * 3 to 8 block range, 35% roll). start sets the launch velocity and a jumping flag kept in the
 * mob's persistent data. tick steers in mid-air and clears that flag on a hit within 2.8 blocks or
 * on landing, so canStillUse then fails. stop sets a cooldown of 100 to 119 and clears the
 * AirborneTracker mark that start set; both the flag and the cooldown live on the mob, not on this
 * object.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 跳跃突袭行为（移位攻击 / Jump Attack）
 * <p>
 * 原理说明：
 * 1. 识别目标：需要 Brain 系统中存在 ATTACK_TARGET 记忆。
 * 2. 距离判定：根据与目标的水平距离，计算跳跃发力矢量（DeltaMovement），实现一次爆发位移。
 * 3. 约束机制：
 * - 只有装备剑、斧或其他分级工具时才能触发（避免空手跳跃）。
 * - 在水中、载具上、或没有在地面时不允许触发。
 * - 冷却时间（约 5 秒）。
 * 4. 终止条件：
 * - 当跳跃过程中与目标距离已接近（小于等于 2.8 格）。
 * - 或单位再次落地（检测 Y 轴速度不为正且贴地）。
 * 5. 到达与命中：
 * - 到达终点后执行一次近距离劈砍（手动造成额外伤害和缓慢效果，同时调用原生攻击保证动画和耐久损耗）。
 * - 播放周边破坏性视觉特效和音效。
 */
public class JumpAttackBehavior extends Behavior<Mob> {
    /**
     * Keys for the per-mob cooldown counter and jumping flag in persistent data; the flag is what
     * keeps canStillUse true between start and the end of the leap.
     */
    private static final String KEY_COOLDOWN = ModUtils.KeyWraps("jump_attack_cd");
    private static final String KEY_JUMPING = ModUtils.KeyWraps("is_jump_attacking");

    /**
     * Start range in blocks, compared squared against full 3D distance, so a start needs 9 <=
     * distSq <= 64.
     */
    private static final double MAX_DISTANCE = 8.0;
    private static final double MIN_DISTANCE = 3.0;
    /**
     * Strike distance during the leap, also compared squared, so the hit fires once distSq <=
     * 7.84.
     */
    private static final double ATTACK_RANGE = 2.8;
    /**
     * Base cooldown, to which stop adds 0 to 19; it is counted down by start checks, not by a
     * timer.
     */
    private static final int COOLDOWN_TICKS = 100;

    public JumpAttackBehavior() {
        // Needs an attack-target memory to start; 60 is the run limit in ticks given to Behavior,
        // so a leap that neither hits nor lands is still stopped and still gets its cooldown.
        super(Map.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), 60);
    }

    /**
     * 获取攻击冷却（按单位存储于 persistentData 中）
     */
    private int getCooldown(Mob mob) {
        return mob.getPersistentData().getInt(KEY_COOLDOWN);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_COOLDOWN, val);
    }

    private boolean isJumping(Mob mob) {
        return mob.getPersistentData().getBoolean(KEY_JUMPING);
    }

    private void setJumping(Mob mob, boolean val) {
        mob.getPersistentData().putBoolean(KEY_JUMPING, val);
    }

    /**
     * 判断物品是否为能够触发扑击的武器（剑、斧或其他分级工具）
     */
    private boolean isMeleeWeapon(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // SwordItem and AxeItem both extend TieredItem in the game's item classes, so any tiered
        // tool passes, pickaxes, shovels and hoes included.
        return stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem || stack.getItem() instanceof TieredItem;
    }

    private boolean hasMeleeWeaponInAnyHand(Mob mob) {
        return isMeleeWeapon(mob.getMainHandItem()) || isMeleeWeapon(mob.getOffhandItem());
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // 1. 必须装备了做为近战基础的武器
        if (!hasMeleeWeaponInAnyHand(mob)) return false;

        // 2. 远程攻击锁定期间不触发
        if (mob.getPersistentData().getBoolean(ModUtils.KeyWraps("ranged_attack_lock"))) return false;

        // No leap is started while either block-position target memory is held.
        if (mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()) ||
                mob.getBrain().hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())) return false;

        // 3. 冷却检测
        int cd = getCooldown(mob);
        // The counter drops by one for each start check that gets this far, so it freezes while an
        // earlier gate fails; with one check per tick, 100 lasts about 5 seconds.
        if (cd > 0) {
            setCooldown(mob, cd - 1);
            return false;
        }

        // 4. 跳起必须处于站立在固体平面状态，非水中非车上
        if (AirborneTracker.isAirborne(mob.getUUID())) return false;
        if (mob.isInWater() || mob.getVehicle() != null || !mob.onGround()) return false;

        // 5. 目标合法且距离处于 3.0 ~ 8.0 之间
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;
        double distSq = mob.distanceToSqr(target);
        if (distSq < MIN_DISTANCE * MIN_DISTANCE || distSq > MAX_DISTANCE * MAX_DISTANCE) return false;

        // 6. 35% 概率发动
        return mob.getRandom().nextFloat() < 0.35f;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();
        // Stays running only while the jumping flag is set; once tick clears it on a hit or on
        // landing, this returns false and stop runs.
        return isJumping(mob) && target != null && target.isAlive();
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();
        // Returning here leaves the flag unset, so canStillUse fails at once and stop still
        // applies the full cooldown.
        if (target == null) return;

        // 标记该单位正在跳起扑击
        setJumping(mob, true);
        AirborneTracker.tryMark(mob.getUUID());

        // 音效：跳出时的兽音与着重源
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, SoundSource.HOSTILE, 0.8f, 0.5f);
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.HORSE_JUMP, SoundSource.HOSTILE, 1.0f, 0.8f);

        // 环境打散视觉特效
        BlockState belowState = level.getBlockState(mob.blockPosition().below());
        if (!belowState.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, belowState),
                    mob.getX(), mob.getY() + 0.1, mob.getZ(), 15, 0.3, 0.1, 0.3, 0.15);
        }

        // 计算平滑水平跳跃发射器（由实体原生的 setDeltaMovement 赋与动力）
        Vec3 dir = target.position().subtract(mob.position());
        // Only horizontal distance sets the launch; the height difference to the target is
        // ignored.
        double distH = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        
        // 根据水平距离动态计算跳跃高度与水平速度
        double jumpPower = 0.42 + Math.min(0.25, distH * 0.04);
        // Both values grow with distance up to a cap: jump power reaches 0.67 at 6.25 blocks and
        // speed reaches 0.68 at 6 blocks. At 5 blocks, jump is 0.42+0.20=0.62 and speed is
        // 0.38+0.25=0.63.
        double horizontalSpeed = 0.38 + Math.min(0.30, distH * 0.05);

        if (distH > 0.0) {
            // Dividing by distH gives a unit horizontal direction, so the horizontal speed equals
            // horizontalSpeed for any offset.
            mob.setDeltaMovement(dir.x / distH * horizontalSpeed, jumpPower, dir.z / distH * horizontalSpeed);
        } else {
            // 目标正上方或正下方时只垂直起跳
            mob.setDeltaMovement(0.0, jumpPower, 0.0);
        }
        // Flags the velocity as changed so the server sends the new motion to clients.
        mob.hasImpulse = true;
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();
        if (!isJumping(mob) || target == null) return;

        // 在空中时维持盯住目标以备最后一击判定到位
        mob.getLookControl().setLookAt(target, 60f, 60f);

        // 空中时将水平速度逐步引向目标
        Vec3 dir = target.position().subtract(mob.position());
        double distH = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        
        // Steers only while airborne and not almost directly above or below the target, where
        // dividing by a tiny distH would swing the direction wildly.
        if (distH > 0.1 && !mob.onGround()) {
            Vec3 currentVel = mob.getDeltaMovement();
            // Each tick closes 20% of the gap to 0.4 toward the target. For example, 0.63 becomes
            // 0.63+(0.4-0.63)*0.2=0.584, so launch speed decays toward 0.4 while turning to follow
            // a moving target.
            mob.setDeltaMovement(
                    lerpDouble(currentVel.x, dir.x / distH * 0.4, 0.2),
                    currentVel.y, // 保持重力跌落
                    lerpDouble(currentVel.z, dir.z / distH * 0.4, 0.2)
            );
        }

        // 距离判定：距离目标必须在 2.8 格以内
        double distSq = mob.distanceToSqr(target);
        // Checked before the landing test, so reaching range on the touchdown tick counts as a
        // strike, not a plain landing.
        if (distSq <= ATTACK_RANGE * ATTACK_RANGE) {
            // 执行一次完美的近战扑杀
            executeCriticalHit(level, mob, target);
            // Passing true makes the shockwave skip the main target, which was just struck.
            executeLandingShockwave(level, mob, true);
            setJumping(mob, false);
            return;
        }

        // 落地判定（若贴地且速度不向上）
        if (mob.onGround() && mob.getDeltaMovement().y <= 0.0) {
            // A landing short of 2.8 blocks still sends the shockwave, and the target is hit by it
            // like anyone else nearby.
            executeLandingShockwave(level, mob, false);
            setJumping(mob, false);
        }
    }

    /**
     * 执行最后的扑斩直接打击命中（近距离）
     */
    private void executeCriticalHit(ServerLevel level, Mob mob, LivingEntity target) {
        // The swing and the mob's normal attack run first, so weapon damage, enchantments and
        // durability go through the usual path before the extra hit.
        mob.swing(InteractionHand.MAIN_HAND);
        mob.doHurtTarget(target);

        // 手动添加额外的重击附加伤害
        float additionalDamage = 4.0f;
        // The bonus comes from the main hand if it qualifies, otherwise the off hand; an empty or
        // non-tiered off hand leaves the bonus at 4.
        ItemStack handItem = isMeleeWeapon(mob.getMainHandItem()) ? mob.getMainHandItem() : mob.getOffhandItem();
        if (!handItem.isEmpty() && handItem.getItem() instanceof TieredItem tiered) {
            // The tier's attack bonus, not the stack's wear: 4 plus 0.6 per point. For example,
            // iron (2) gives 5.2.
            additionalDamage += tiered.getTier().getAttackDamageBonus() * 0.6f;
        }

        // The vanilla hit above just started the target's hurt cooldown; cleared so this hit
        // lands in full on the same tick.
        target.invulnerableTime = 0;
        target.hurt(level.damageSources().mobAttack(mob), additionalDamage);

        // 猛烈的水平反推及拉出效果，造成 2 秒缓慢
        double kx = target.getX() - mob.getX();
        double kz = target.getZ() - mob.getZ();
        double mag = Math.sqrt(kx * kx + kz * kz);
        // Skipped when both stand on the same horizontal spot, where no push direction exists.
        if (mag > 0) {
            target.push(kx / mag * 0.8, 0.2, kz / mag * 0.8);
        }
        // Amplifier 1 gives Slowness II, and 40 ticks is 2 seconds.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));

        // 命中视觉 & 听觉表现
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 1.2f, 0.8f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 0.5f, 1.2f);

        level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 20, 0.4, 0.4, 0.4, 0.2);
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 15, 0.3, 0.3, 0.3, 0.15);
    }

    /**
     * 脚下空气波震动特效与附近生物击飞与伤害（无论是否中目标，只要落地都小范围牵涉打击）
     */
    private void executeLandingShockwave(ServerLevel level, Mob mob, boolean directHit) {
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.4f, 1.5f);

        // 地上岩面粉尘飞跃
        BlockState landState = level.getBlockState(mob.blockPosition().below());
        if (!landState.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, landState),
                    mob.getX(), mob.getY() + 0.1, mob.getZ(), 25, 0.8, 0.1, 0.8, 0.2);
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, mob.getX(), mob.getY() + 0.2, mob.getZ(), 3, 0.5, 0.1, 0.5, 0);

        // 动能震地波及：2.5 范围内混入击退效果
        AABB area = mob.getBoundingBox().inflate(2.5, 1.0, 2.5);
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != mob && !mob.isAlliedTo(e) && e.isAlive());
        
        for (LivingEntity v : victims) {
            // 直接命中时跳过主要目标，只波及周围单位
            if (directHit && v == mob.getTarget()) continue;
            
            v.hurt(level.damageSources().mobAttack(mob), 2.5f);
            // Pushes away from the mob at 0.35 with 0.15 added upward; Vec3.normalize returns zero
            // for a zero-length vector, so an entity at the mob's exact position is only lifted.
            Vec3 push = v.position().subtract(mob.position()).normalize().scale(0.35).add(0, 0.15, 0);
            v.setDeltaMovement(v.getDeltaMovement().add(push));
        }
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        setJumping(mob, false);
        // 冷却 100 ~ 119 tick
        setCooldown(mob, COOLDOWN_TICKS + mob.getRandom().nextInt(20));
        AirborneTracker.clear(mob.getUUID());
    }

    /**
     * Linear interpolation: pct 0 keeps from, and pct 1 gives to.
     */
    private static double lerpDouble(double from, double to, double pct) {
        return from + (to - from) * pct;
    }
}
