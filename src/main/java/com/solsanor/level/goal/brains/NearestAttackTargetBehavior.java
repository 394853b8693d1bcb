/*
 * Picks an attack target for a mob and stores it both as the mob's target and as a 100-tick
 * ATTACK_TARGET memory. All the work is in checkExtraStartConditions, which returns true only
 * after writing a new target; canStillUse is always false, so the run ends at once. Every fifth
 * tick it drops a creative or spectator target and keeps any living target within 32 blocks.
 * Otherwise it tries, in order, the nearest visible player, the nearest player through walls
 * within the x-ray range, and the nearest entity whose type ID matches the configured list.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.utils.ModUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

/**
 * 智能最近目标搜索：
 * 1. 发现目标后写入短寿命记忆（100 tick）
 * 2. 复用记忆（若当前目标有效且在 32 格内则跳过重扫）
 * 3. 滤除创造/旁观玩家，依次搜索可见玩家、透视范围内玩家、配置列表中的实体
 */
public class NearestAttackTargetBehavior extends Behavior<Mob> {

    private final double followRangeConfig;
    private final double xrayRangeConfig;
    private final List<CommonBuild.TargetSelect> attackList;
    private static final int TARGET_MEMORY_EXPIRY = 100;

    public NearestAttackTargetBehavior(double followRange, double xrayRange, List<CommonBuild.TargetSelect> attackList) {
        // Only needs the ATTACK_TARGET memory registered, not filled.
        super(Map.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED), 20);
        this.followRangeConfig = followRange;
        this.xrayRangeConfig = xrayRange;
        this.attackList = attackList;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // Searches on one tick in five, counted by the mob's own tick count.
        if (mob.tickCount % 5 != 0) return false;

        LivingEntity currentTarget = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);

        if (currentTarget instanceof Player p && (p.isCreative() || p.isSpectator())) {
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            mob.setTarget(null);
            currentTarget = null;
        }

        // This 32-block keep rule ignores follow range. Nothing here rewrites a kept target, so
        // the memory set here lapses 100 ticks after it was written, and the next check then
        // rescans.
        if (currentTarget != null && currentTarget.isAlive() && mob.distanceToSqr(currentTarget) < 32.0 * 32.0) {
            return false;
        }

        double realFollowRange = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        // The configured range is the fallback when the attribute is zero or less.
        if (realFollowRange <= 0) realFollowRange = followRangeConfig;
        // X-ray range never exceeds follow range: a follow range of 40 with an x-ray config of 16
        // gives 16, and a follow range of 10 gives 10.
        double realXrayRange = Math.min(realFollowRange, xrayRangeConfig);

        // getNearestPlayer only tests players, so the Player cast in the selector holds; forCombat
        // keeps line of sight required for this first pass.
        TargetingConditions normalCond = TargetingConditions.forCombat()
                .range(realFollowRange)
                .selector(target -> target.isAlive() && !target.isSpectator() && !((Player) target).isCreative());
        Player player = level.getNearestPlayer(normalCond, mob, mob.getX(), mob.getY(), mob.getZ());
        if (player != null) {
            setTargetMemory(mob, player);
            return true;
        }

        TargetingConditions xrayCond = TargetingConditions.forCombat()
                .range(realXrayRange)
                .ignoreLineOfSight()
                .selector(target -> target.isAlive() && !target.isSpectator() && !((Player) target).isCreative());
        Player xrayPlayer = level.getNearestPlayer(xrayCond, mob, mob.getX(), mob.getY(), mob.getZ());
        if (xrayPlayer != null) {
            setTargetMemory(mob, xrayPlayer);
            return true;
        }

        if (attackList != null && !attackList.isEmpty()) {
            // The box is a cube grown by follow range, so its corners reach beyond that range;
            // zombies are never taken from the list.
            List<LivingEntity> entities = level.getEntitiesOfClass(
                    LivingEntity.class,
                    mob.getBoundingBox().inflate(realFollowRange),
                    e -> !(e instanceof Zombie) && e.isAlive() && matchesTargetSelect(e, attackList)
            );
            if (!entities.isEmpty()) {
                // Sorting by squared distance puts the closest entity first.
                entities.sort((a, b) -> Double.compare(mob.distanceToSqr(a), mob.distanceToSqr(b)));
                setTargetMemory(mob, entities.get(0));
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // The target is already written during the start check, so no running phase is needed.
        return false;
    }

    private void setTargetMemory(Mob mob, LivingEntity target) {
        mob.setTarget(target);
        mob.getBrain().setMemoryWithExpiry(MemoryModuleType.ATTACK_TARGET, target, TARGET_MEMORY_EXPIRY);
    }

    private boolean matchesTargetSelect(LivingEntity entity, List<CommonBuild.TargetSelect> attackList) {
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        String entityKey = ModUtils.getEntityTypeID(entity.getType());
        for (CommonBuild.TargetSelect ts : attackList) {
            // This is a substring test on the type ID against the lowercased entry, so a short
            // entry matches every ID that contains it.
            if (entityKey.contains(ts.Target.toLowerCase())) return true;
        }
        return false;
    }
}
