/*
 * Server-side handlers turn in-world noises into a loudness multiplier and a block position, and
 * pass both to alertNearbyZombies: listed sounds matched by identity, explosions, block breaks,
 * block placement by players, eating and footsteps. alertNearbyZombies collects zombies in a cube
 * reaching 128 blocks from the position and skips any whose target is set and alive. For each
 * other zombie it scales the follow range by the multiplier and calls
 * SensoryTrackerBehavior.onReceiveSound when the zombie stands within that hearing range. Each
 * handler returns at once on the client side, and the class keeps no state between events.
 */
package com.solsanor.event;

import com.solsanor.level.goal.brains.SensoryTrackerBehavior;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "solsanor")
public class SensoryEventTracker {

    /**
     * Half-width of the search cube; a zombie farther than this along any axis is never found,
     * however large its follow range times the multiplier.
     */
    private static final double MAX_POSSIBLE_RANGE = 128.0;

    @SubscribeEvent
    public static void onSoundPlay(PlayLevelSoundEvent.AtPosition event) {
        if (event.getLevel().isClientSide() || event.getSound() == null) return;

        Level level = event.getLevel();
        SoundEvent sound = event.getSound().value();
        BlockPos pos = BlockPos.containing(event.getPosition());

        // 【语义建立】：根据声音类型判断其嘈杂等级
        // 2.0 倍：爆炸/巨响
        // 1.2 倍：玻璃破碎/铁砧砸落
        // 1.0 倍：方块破坏 (基准线)
        // 0.6 倍：开关门
        // 0.35 倍：开关箱子

        double soundIntensityMultiplier = 0.0;

        // Sounds are matched by object identity. Any sound not listed keeps a multiplier of 0 and
        // alerts nobody. An explosion's own sound is played on the clients only, so explosions
        // alert through onExplosion instead.
        if (sound == SoundEvents.GENERIC_EXPLODE.value()) {
            soundIntensityMultiplier = 2.0;
        } else if (sound == SoundEvents.GLASS_BREAK || sound == SoundEvents.ANVIL_LAND) {
            soundIntensityMultiplier = 1.2; // 清脆易碎，激发感应
        } else if (sound == SoundEvents.STONE_BREAK || sound == SoundEvents.DEEPSLATE_BREAK || sound == SoundEvents.WOOD_BREAK) {
            soundIntensityMultiplier = 1.0; // 基准线
        } else if (sound == SoundEvents.WOODEN_DOOR_OPEN || sound == SoundEvents.WOODEN_DOOR_CLOSE) {
            soundIntensityMultiplier = 0.6;
        } else if (sound == SoundEvents.CHEST_OPEN || sound == SoundEvents.CHEST_CLOSE) {
            soundIntensityMultiplier = 0.35; // 木箱开关声较轻
        }

        // 只有被判定为能留下"印记"的声音，才会吸引丧尸
        if (soundIntensityMultiplier > 0) {
            alertNearbyZombies(level, pos, soundIntensityMultiplier);
        }
    }

    /**
     * 爆炸 2.0 倍：服务端的爆炸不播放声音（客户端收到爆炸包后在本地播放），所以在爆炸事件里警报
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide()) return;
        // The explosion's center is floored to a block and given the same 2.0 multiplier as the
        // explosion sound entry.
        alertNearbyZombies(event.getLevel(), BlockPos.containing(event.getExplosion().center()), 2.0);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) return;

        // 方块破坏默认 1.0 倍率
        double multiplier = 1.0;

        // 挖泥土/草方块比较安静
        if (event.getState().is(BlockTags.DIRT)) {
            // With a follow range of 35, breaking a block in the dirt tag is heard within 17.5
            // blocks instead of 35.
            multiplier = 0.5;
        }

        // The event gives a LevelAccessor; it is cast to Level, which alertNearbyZombies needs for
        // its entity query.
        alertNearbyZombies((Level) event.getLevel(), event.getPos(), multiplier);
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().isClientSide()) return;

        // Placements by non-player entities alert nobody.
        if (event.getEntity() instanceof Player) {
            // 放置方块通常不会太大声，但在安静的夜晚竖着耳朵挨个搭方块还是能听见点的 0.7
            double multiplier = 0.7;

            // 搭羊毛几乎没声音
            if (event.getPlacedBlock().is(BlockTags.WOOL)) {
                // Wool drops the multiplier to 0.05, so a follow range of 35 gives a hearing range
                // of 1.75 blocks.
                multiplier = 0.05;
            }

            alertNearbyZombies((Level) event.getLevel(), event.getPos(), multiplier);
        }
    }

    /**
     * 玩家进食声音 (嚼嚼嚼)
     */
    @SubscribeEvent
    public static void onPlayerEating(LivingEntityUseItemEvent.Tick event) {
        if (event.getEntity().level().isClientSide) return;
        // The use-tick event fires on each tick of an item use; gating on the player's tickCount
        // lets at most one alert through per 10 ticks, and only while the use item carries a FOOD
        // component, so items used without it stay silent.
        if (event.getEntity() instanceof Player player) {
            // 每 10 tick (半秒) 发出一次声音源
            if (player.tickCount % 10 != 0) return;

            // 检查是否正在消耗带有食物属性的物品
            if (player.isUsingItem() && player.getUseItem().has(DataComponents.FOOD)) {
                alertNearbyZombies(player.level(), player.blockPosition(), 0.4);
            }
        }
    }

    /**
     * 玩家行走与奔跑脚步声
     */
    @SubscribeEvent
    public static void onPlayerMovementStep(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide) return;
        Player player = event.getEntity();

        // 1. 基础过滤：创造/观察者免疫、乘坐状态免疫、非地面状态免疫
        if (player.isCreative() || player.isSpectator()) return;
        // Riding or being off the ground produces no step alerts.
        if (player.isPassenger() || !player.onGround()) return;

        // 2. 位移检测：确保玩家在水平方向上实际发生了有效位移 (防原地踏步/卡顿误判)
        double deltaX = player.getX() - player.xo;
        double deltaZ = player.getZ() - player.zo;
        // Squared horizontal travel since the previous tick must exceed 0.002, about 0.045 blocks
        // per tick; vertical motion is ignored.
        boolean isMoving = (deltaX * deltaX + deltaZ * deltaZ) > 0.002;

        if (isMoving) {
            double stepMultiplier = 0.0;

            // 区分奔跑与行走
            if (player.isSprinting()) {
                // 奔跑：响声大，频率高 (每 4 tick 触发一次探测)
                if (player.tickCount % 4 == 0) {
                    // Sprinting is checked first, so a player who is both sprinting and holding
                    // sneak still makes sprint noise: 0.55 every 4 ticks against walking's 0.3
                    // every 12.
                    stepMultiplier = 0.55;
                }
            } else if (player.isShiftKeyDown()) {
                // 潜行：完全静音，触发倍率全为 0
                stepMultiplier = 0.0;
            } else {
                // 正常行走：响声小，频率低 (每 12 tick 触发一次探测)
                if (player.tickCount % 12 == 0) {
                    stepMultiplier = 0.3;
                }
            }

            // 只有在拥有合法声音传播倍率时，才进行脚下方块判定
            if (stepMultiplier > 0) {
                // 3. 脚下方块读取 (判断地毯/羊毛的吸音化)
                BlockPos feetPos = player.blockPosition();
                Level level = player.level();
                // A carpet stands in the feet block; a full wool block is the block below it.
                BlockState floorState = level.getBlockState(feetPos);

                // 脚踩羊毛系列吸音，倍率压低至 10%
                if (floorState.is(net.minecraft.tags.BlockTags.WOOL_CARPETS) ||
                        level.getBlockState(feetPos.below()).is(net.minecraft.tags.BlockTags.WOOL)) {
                    // Carpet in the feet block or wool under it scales the step by 0.1: a sprint
                    // step of 0.55 becomes 0.055, about 1.9 blocks for a follow range of 35.
                    stepMultiplier *= 0.1;
                }

                // 4. 主动触发警觉侦测
                alertNearbyZombies(level, feetPos, stepMultiplier);
            }
        }
    }

    // ================= 核心侦测系统 =================

    private static void alertNearbyZombies(Level level, BlockPos sourcePos, double soundIntensityMultiplier) {
        // 用 MAX_POSSIBLE_RANGE 作为膨胀范围，扫出可能有效的丧尸候选者
        AABB searchBox = new AABB(sourcePos).inflate(MAX_POSSIBLE_RANGE);
        // getEntitiesOfClass returns instances of Zombie and of its subclasses inside the cube.
        List<Zombie> nearbyZombies = level.getEntitiesOfClass(Zombie.class, searchBox);

        for (Zombie zombie : nearbyZombies) {
            if (zombie.getTarget() == null || !zombie.getTarget().isAlive()) {
                // 丧尸的感官距离 = 它的"视距(FOLLOW_RANGE)" * 声音等级倍率
                double zombieFollowRange = zombie.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE);
                double personalHearRange = zombieFollowRange * soundIntensityMultiplier;

                // 计算真实距离，只有真的进到了它的听觉圈里，才触发警觉记录！
                double distSqr = zombie.blockPosition().distSqr(sourcePos);
                if (distSqr <= personalHearRange * personalHearRange) {
                    // The zombie, the source block and its scaled hearing range are handed to
                    // SensoryTrackerBehavior.onReceiveSound.
                    SensoryTrackerBehavior.onReceiveSound(zombie, sourcePos, personalHearRange);
                }
            }
        }
    }
}
