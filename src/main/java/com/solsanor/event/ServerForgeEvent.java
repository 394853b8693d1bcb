/*
 * Server-side NeoForge event handlers that run the mod's day-and-event cycle and its zombie
 * behaviour. The server tick turns the overworld clock into the shared AllSyncValue.Instance
 * values, switches the mode at dawn and dusk, and reports each switch to GameTimeHelper. The level
 * and entity ticks then act on that mode: earthquakes, meteor planning, blood-moon effects and
 * acid rain. Zombies get armour at spawn, a replaced memory list and a behaviour list gated by
 * config on brain init, and upkeep on every tick. Their per-entity entries in helper registries
 * are cleared when they leave the level or die. Player damage and death handlers move money
 * through EconomyComponent, and the two static fields carry mode and warning state from one server
 * tick to the next.
 */
package com.solsanor.event;

import com.solsanor.api.EodAPI;
import com.solsanor.client.render.font.EodMutableComponent;
import com.solsanor.command.Command;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.event.helper.AttributeHelper;
import com.solsanor.event.helper.DropsHelper;
import com.solsanor.event.helper.GameTimeHelper;
import com.solsanor.event.helper.NightEventManager;
import com.solsanor.event.helper.SimpleWeightListHelper;
import com.solsanor.event.helper.armor.ArmorHelper;
import com.solsanor.event.helper.earhquake.EarthquakeHelper;
import com.solsanor.event.helper.spawer.RuleTracker;
import com.solsanor.event.helper.spawer.SpawnerHelper;
import com.solsanor.event.register.BrainInitEvent;
import com.solsanor.event.register.ChunkTickEvent;
import com.solsanor.event.register.EntityGoalRegisterEvent;
import com.solsanor.level.async.AsyncTaskManager;
import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RevivalTotemHandler;
import com.solsanor.level.goal.brains.AvoidBreakingBrickBehavior;
import com.solsanor.level.goal.brains.BarkerVehicleBehavior;
import com.solsanor.level.goal.brains.BreakBlockBehavior;
import com.solsanor.level.goal.brains.BuildFollowBehavior;
import com.solsanor.level.goal.brains.ClimbBehavior;
import com.solsanor.level.goal.brains.EatGoldenAppleBehavior;
import com.solsanor.level.goal.brains.EquipFromChestBehavior;
import com.solsanor.level.goal.brains.FlyRidingBehavior;
import com.solsanor.level.goal.brains.FollowBehavior;
import com.solsanor.level.goal.brains.FollowBreakBlockBehavior;
import com.solsanor.level.goal.brains.JumpAttackBehavior;
import com.solsanor.level.goal.brains.JumpBehavior;
import com.solsanor.level.goal.brains.NearestAttackTargetBehavior;
import com.solsanor.level.goal.brains.PathBuildingBehavior;
import com.solsanor.level.goal.brains.PickupEquipmentBehavior;
import com.solsanor.level.goal.brains.PlaceUseTntBehavior;
import com.solsanor.level.goal.brains.PotionThrowBehavior;
import com.solsanor.level.goal.brains.RangedAttackBehavior;
import com.solsanor.level.goal.brains.RideTargetBehavior;
import com.solsanor.level.goal.brains.SensoryTrackerBehavior;
import com.solsanor.level.goal.brains.SwimBehavior;
import com.solsanor.level.goal.brains.TNTBombBehavior;
import com.solsanor.level.goal.brains.TacticalSwapBehavior;
import com.solsanor.level.goal.brains.TaczGunAttackBehavior;
import com.solsanor.level.goal.brains.UltimateDispenserAttackBehavior;
import com.solsanor.level.goal.brains.UseFishingBehavior;
import com.solsanor.level.goal.brains.UsePearlsBehavior;
import com.solsanor.level.goal.brains.UseShieldBehavior;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.RegisterEffect;
import com.solsanor.level.register.entity.FlyingEntity;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.tools.RuleCacheUtils;
import com.solsanor.utils.type.EventPase;
import com.solsanor.utils.type.LevelTimeType;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.CropGrowthHandler;
import com.solsanor.weather.EnvironmentManager;
import com.solsanor.weather.SeasonManager;
import com.solsanor.weather.SeasonType;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.com.bunkercore.capability.EconomyComponent;
import org.com.bunkercore.talent.TalentCostHandler;

@EventBusSubscriber
public class ServerForgeEvent {
    /**
     * Mode seen by the server tick on its previous run. A mismatch with AllSyncValue.Instance.mode
     * means the mode changed somewhere other than the day/night switch, because that switch writes
     * both fields together. The mismatch triggers the EVENT update in onTickServerTick.
     */
    private static ModeEventType lastMode = ModeEventType.NONE;
    /**
     * Day counter value for which the last event warning went out, so sendEventWarningIfNeeded
     * announces at most once per counter value. The starting value of -1 lets the first warning
     * through on any non-negative day.
     */
    private static long warningSentDay = -1;

    // ==========================================
    // 1. 生命周期与注册
    // ==========================================

    @SubscribeEvent
    public static void onEntityGoalRegister(EntityGoalRegisterEvent event) {

    }

    /**
     * 服务器启动时重置异步管理器状态
     */
    @SubscribeEvent
    public static void onServerStarting(ServerAboutToStartEvent event) {
        // Runs before any level ticks, so every task queued afterwards starts from a reset
        // manager.
        AsyncTaskManager.reset();
    }

    /**
     * 每个世界 Tick 前执行规则缓存的计数
     */
    @SubscribeEvent
    public static void onTickLevelTickPre(LevelTickEvent.Pre event) {
        // Runs once per server level per tick, before that level ticks its contents, and passes
        // the level so the counting is per level; client levels are skipped.
        if(!event.getLevel().isClientSide)RuleCacheUtils.cache.performCount(event.getLevel());
    }

    /**
     * 服务器端：刷怪规则检查 + 地震事件 Tick
     */
    @SubscribeEvent
    public static void onTickLevelTickPost(LevelTickEvent.Post event) {
        // Called for every level on both sides, before the overworld and server filter below, so
        // any side or dimension filtering for the rule check is left to SpawnerHelper.
        SpawnerHelper.checkRules(event);

        // 仅在服务器的主世界中执行
        if (event.getLevel().isClientSide() || !(event.getLevel() instanceof ServerLevel level))
            return;
        // Earthquakes and meteors below are driven only from the overworld; other dimensions stop
        // here after the spawner rule check.
        if (level.dimension() != Level.OVERWORLD)
            return;

        // 校验地震事件状态
        if (AllSyncValue.Instance.mode == ModeEventType.EARTHQUAKE
                && ConfigData.isModeEnable("earthquake_enable")) {
            // While the mode stays EARTHQUAKE this block runs on every overworld tick, so the 70%
            // roll starts a new quake attempt on most ticks, each placed relative to one randomly
            // chosen player. No attempt is made when the overworld has no players.
            List<ServerPlayer> players = level.players();
            // 存在玩家时，以 70% 概率触发一次地震
            if (!players.isEmpty() && level.getRandom().nextFloat() < 0.7f) {

                BlockPos chosenEpicenter;
                // 50% 远离玩家震动，50% 在玩家附近震动
                if (level.getRandom().nextBoolean()) {
                    // 策略 A: 以随机玩家为基准，偏移 100~400 格
                    int serverPlayerCount = players.size();
                    // Strategy A picks one player uniformly from the overworld player list as the
                    // anchor.
                    ServerPlayer luckyPlayer = players.get(level.getRandom().nextInt(serverPlayerCount));

                    // 随机生成正负坐标偏移
                    int worldRangeX = (level.getRandom().nextBoolean() ? 1 : -1) * (100 + level.getRandom().nextInt(300));
                    int worldRangeZ = (level.getRandom().nextBoolean() ? 1 : -1) * (100 + level.getRandom().nextInt(300));

                    // Each axis gets its own random sign and a magnitude of 100 + nextInt(300),
                    // which is 100 to 399 blocks. Example: sign +1 and nextInt 150 give +250, so a
                    // player at x=0 yields x=250. The point is never closer than 100 blocks on
                    // either axis, so it lies outside a 200-wide square around the player.
                    chosenEpicenter = luckyPlayer.blockPosition().offset(worldRangeX, 0, worldRangeZ);
                } else {
                    // 策略 B: 以随机玩家为基准，在随机方向上取一点
                    ServerPlayer basePlayer = players.get(level.getRandom().nextInt(players.size()));
                    BlockPos playerPos = basePlayer.blockPosition();

                    // Strategy B takes a uniform angle over the full circle and a radius from 50
                    // up to under 100. The int casts truncate toward zero. Example: angle π/2 with
                    // radius 60 gives cos≈0, so offsetX is 0, and sin=1, so offsetZ is 60.
                    double angle = level.getRandom().nextDouble() * 2 * Math.PI;
                    // 距离玩家 50 ~ 100 格
                    double safeRadius = 50 + level.getRandom().nextDouble() * 50.0;

                    int offsetX = (int) (Math.cos(angle) * safeRadius);
                    int offsetZ = (int) (Math.sin(angle) * safeRadius);

                    chosenEpicenter = playerPos.offset(offsetX, 0, offsetZ);
                }

                // 坐标所在区块已加载时取地表高度作为震中，否则放弃本次震动
                if (level.hasChunkAt(chosenEpicenter)) {
                    // The Y of the chosen point is ignored; the epicentre is moved to the top of
                    // the WORLD_SURFACE heightmap in that column. If the column's chunk is not
                    // loaded, the attempt is dropped rather than loading the chunk, so far centres
                    // from strategy A only take effect where chunks are already loaded.
                    int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE,
                            chosenEpicenter.getX(),
                            chosenEpicenter.getZ());
                    BlockPos finalEpicenter = new BlockPos(
                            chosenEpicenter.getX(),
                            surfaceY,
                            chosenEpicenter.getZ());

                    // 震度 3.5 ~ 6.5
                    float intensity = 3.5f + level.getRandom().nextFloat() * 3.0f;
                    // Intensity ranges from 3.5 up to just under 6.5; for example, nextFloat 0.5
                    // gives 5.0.
                    EarthquakeHelper.triggerEarthquake(level, finalEpicenter, intensity);
                }
            }
        }

        // 流星夜：以随机玩家所在区块为中心规划当天的流星雨或彗星（每天只规划一次）
        if (AllSyncValue.Instance.mode == ModeEventType.METEOR
                && ConfigData.isModeEnable("spawn_meteor_enable") && !level.players().isEmpty()) {
            // Runs on every overworld tick while the mode is METEOR and its switch is on. Each
            // call passes the chunk of a freshly picked random player, plus the configured maximum
            // and radius. Whether repeated calls on one day add more showers is decided inside
            // planDailyMeteorShower.
            ServerPlayer target = level.players().get(level.getRandom().nextInt(level.players().size()));
            com.solsanor.event.helper.MeteorSpawner.planDailyMeteorShower(level, new net.minecraft.world.level.ChunkPos(target.blockPosition()),
                    ConfigData.dimensionConfigData.spawn_meteor_max, ConfigData.dimensionConfigData.spawn_meteor_radius);
        }
    }

    // ==========================================
    // 2. 实体修改与生命周期
    // ==========================================

    /**
     * 生成阶段的实体处理：按配置替换自然生成的生物，并给僵尸穿装备
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobSpawnFinalizeSpawn(FinalizeSpawnEvent event) {
        // Priority LOWEST lets every other listener act first. A cancellation set by any of them
        // is caught here, so no replacement or armour is applied to a mob that will not spawn.
        if (event.getEntity().level().isClientSide)
            return;
        if (event.isSpawnCancelled())
            return;

        Mob originalMob = event.getEntity();
        CompoundTag persistentData = originalMob.getPersistentData();

        // Mobs carrying either of these persistent-data keys are left untouched: they are neither
        // replaced nor given zombie armour.
        if (persistentData.contains("apoth.boss") || persistentData.contains("apoth.miniboss")) {
            return;
        }

        // 拦截处理
        boolean isSpecialSpawn = originalMob.getTags().contains("giant_mob_generated") ||
                originalMob.getTags().contains("prevent_replacement");

        // 替换配置表逻辑，僵尸不参与替换
        if (!isSpecialSpawn && ConfigData.isModeEnable("replace_entity") && (event.getSpawnType() == MobSpawnType.NATURAL)
                && !(originalMob instanceof Zombie)) {

            // Replacement needs all of the following: no guard tag, the replace_entity switch on,
            // a NATURAL spawn and a mob that is not a zombie. Spawns of any other MobSpawnType
            // never reach this loop.
            EntityType<?> currentEntityType = originalMob.getType();

            // 遍历配置工作
            for (Map.Entry<String, String> entry : ConfigData.commonConfigData.replace_.entrySet()) {
                // Each config key is resolved to entity types and checked in the map's iteration
                // order. The first key that lists this mob's type ends the loop whatever happens
                // next. A failed chance roll, an empty replacement list or a replacement that is
                // not a Mob each break out and keep the original spawn. Later keys that also match
                // are never tried.
                List<EntityType<?>> entityTypesToReplace = ModUtils.getEntitiesSmart(entry.getKey());

                // 只处理第一条匹配的配置，替换为配置里的第一个生物
                if (entityTypesToReplace.contains(currentEntityType)) {

                    // 掷骰子判定
                    if (ConfigData.CheckProbabilityFloat("replace_entity_chance")) {

                        List<EntityType<?>> replacementTypes = ModUtils.getEntitiesSmart(entry.getValue());
                        if (replacementTypes.isEmpty())
                            break;

                        // Only the first type resolved from the config value is used; the rest of
                        // that list is ignored.
                        EntityType<?> replacementType = replacementTypes.get(0);

                        // If create gives null or an entity that is not a Mob, the if below fails
                        // and the loop breaks with the original mob kept.
                        Entity newEntity = replacementType.create(originalMob.level());
                        if (newEntity instanceof Mob newMob) {

                            // 瞬移对齐当前生物坐标
                            newMob.moveTo(originalMob.getX(), originalMob.getY(), originalMob.getZ(),
                                    originalMob.getYRot(), originalMob.getXRot());
                            // Both tags are added before finalizeSpawn and before the mob enters
                            // the level. If the new mob reaches this handler, isSpecialSpawn is
                            // then true and it cannot be replaced again in a chain. It is also
                            // finalized as CONVERSION rather than NATURAL, which the replacement
                            // check excludes as well.
                            newMob.addTag("spawner_system_generated");
                            newMob.addTag("prevent_replacement");

                            // 初始化替身
                            newMob.finalizeSpawn((ServerLevelAccessor) originalMob.level(),
                                    originalMob.level().getCurrentDifficultyAt(originalMob.blockPosition()),
                                    MobSpawnType.CONVERSION, null);

                            // 生成替身
                            ((ServerLevelAccessor) originalMob.level()).addFreshEntityWithPassengers(newMob);

                            // 取消原生物的生成并移除
                            event.setSpawnCancelled(true);
                            // Cancelling the event stops the original from being added, and
                            // discard also marks it removed. The return skips the armour step,
                            // which only applies to zombies, and zombies never reach this branch.
                            originalMob.discard();
                            return;
                        }
                    }
                    break;
                }
            }
        }

        // 给僵尸穿装备
        if (originalMob instanceof Zombie zombie && ConfigData.isDayEnable("enable")) {
            // Zombies are never replaced above, so every zombie spawn that passes the earlier
            // returns gets armour here while the day switch enable is on.
            ArmorHelper.armor(zombie);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide())
            return;
        Entity entity = event.getEntity();

        // === A. 修改属性 ===
        // 确保怪物加入世界时属性正确
        if (entity instanceof Monster monster && ConfigData.isDayEnable("enable")) {
            // Priority LOW. Attributes are applied to every Monster each time it joins a level,
            // including reloads from saved chunks, not only at its first spawn.
            AttributeHelper.attribute(monster);
        }

        // === B. 初始化背包 ===
        if (entity instanceof Zombie zombie && (ConfigData.isDayEnable("enable") && ConfigData.isModeEnable("goal_enable"))) {
            // Inventory creation here needs both the day and goal switches; onLivingTick creates
            // the inventory later for any zombie still without one.
            RevivalTotemHandler.initZombieInventory(zombie);
        }

        // Counts the entity toward every spawner rule named in its tags; onEntityLeaveLevel makes
        // the matching decrement.
        processEntity(event.getEntity(), true); // 加入世界
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Unlike the join path, this call comes before any side check, so it also runs for
        // client-side levels.
        processEntity(event.getEntity(), false); // 离开世界

        if (event.getEntity() instanceof Zombie zombie && !event.getLevel().isClientSide()) {
            // 取消该僵尸的所有异步任务
            AsyncTaskManager.cancelAllForEntity(zombie);

            // 从目标追踪中注销
            GoalTracker.unregister(zombie);

            // 清理各种定时器和缓存
            SensoryTrackerBehavior.REGISTRY.remove(zombie.getUUID());
            // These helpers keep per-zombie state keyed by the entity or its UUID. Clearing it on
            // every level leave, chunk unloads included, stops their maps from holding zombies
            // that are no longer in the level.
            com.solsanor.level.goal.brains.TacticalSwapBehavior.cleanup(zombie);
            BlockBreakHelper.clearMemory(zombie);
            BlockBreakHelper.clearCollisionTracking(zombie);
            BlockBreakHelper.clearStuckTracking(zombie);
            BreakBlockBehavior.clearLocksForMob(zombie);
            PathBuildingBehavior.clearState(zombie);
            ActionArbiter.remove(zombie);

            // 清理虚拟背包（如果僵尸真正死亡/消失）
            if (zombie.isRemoved()) {
                // The virtual inventory is dropped only for a zombie already flagged as removed;
                // otherwise it stays in ZombieVirtualInventory, while the expired-cache sweep
                // below runs on every server-side zombie leave.
                ZombieVirtualInventory.cleanupInventory(zombie);
            }

            // 清理过期缓存
            ZombieVirtualInventory.cleanupExpiredCache();
        }
    }

    /**
     * 替换僵尸的记忆模块，并按配置注册自定义行为
     */
    @SubscribeEvent
    public static void onBrainInit(BrainInitEvent<Mob> event) {
        // Both brain phases need a server-side zombie and both the day and goal switches; every
        // other mob keeps its brain as built.
        if (event.getEntity() instanceof Zombie && !event.getEntity().level().isClientSide) {
            if (ConfigData.isDayEnable("enable") && ConfigData.isModeEnable("goal_enable")) {
                // Pre 阶段：替换记忆模块
                if (event.getPase().equals(EventPase.Pre)) {
                    // In the Pre phase the provider is swapped for one that holds only these six
                    // memory types and an empty sensor list, so the new brain has no sensors.
                    event.setBrainProvider(
                            Brain.provider(
                                    List.of(
                                            ModMemoryModuleTypes.TARGET_BLOCK_POS.get(),
                                            ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(),
                                            ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(),
                                            // 攻击目标记忆
                                            MemoryModuleType.ATTACK_TARGET,
                                            MemoryModuleType.WALK_TARGET,
                                            MemoryModuleType.LOOK_TARGET
                                    ),
                                    List.of()
                            )
                    );
                }

                // Post 阶段：注入行为
                if (event.getPase().equals(EventPase.Post)) {
                    // Behaviours are collected in this order and given to the CORE activity. Each
                    // one is built through addBehavior, so a failing constructor drops only that
                    // behaviour. Most entries need both a day switch and a mode switch.
                    // AvoidBreakingBrick, Swim, PickupEquipment, TacticalSwap, EatGoldenApple,
                    // JumpAttack and SensoryTracker are added with no switch at all.
                    ArrayList<Behavior<? super Mob>> behaviors = new ArrayList<>();

                    addBehavior("AvoidBreakingBrickBehavior",behaviors, ()->new AvoidBreakingBrickBehavior());
                    addBehavior("SwimBehavior",behaviors, ()->new SwimBehavior(1.0));
                    addBehavior("PickupEquipmentBehavior",behaviors, ()->new PickupEquipmentBehavior());
                    addBehavior("TacticalSwapBehavior",behaviors, ()->new TacticalSwapBehavior());
                    addBehavior("EatGoldenAppleBehavior",behaviors, ()->new EatGoldenAppleBehavior());
                    addBehavior("JumpAttackBehavior",behaviors, ()->new JumpAttackBehavior());
                    // EquipFromChest, FollowBreakBlock and NearestAttackTarget are added whenever
                    // their config maps exist. Their map values are copied into a new list or
                    // array when the brain is built, so later edits to those maps do not reach
                    // zombies that already have brains.
                    if (ConfigData.commonConfigData != null) {
                        if (ConfigData.commonConfigData.EquipChestMob != null)
                            addBehavior("EquipFromChestBehavior",behaviors, ()->new EquipFromChestBehavior(8, 1.2, ConfigData.commonConfigData.EquipChestMob.values().stream().toList()));
                        if (ConfigData.commonConfigData.FollowBlockBreak != null)
                            addBehavior("FollowBreakBlockBehavior",behaviors, ()->new FollowBreakBlockBehavior(8, 1.2, ConfigData.commonConfigData.FollowBlockBreak.values().toArray(String[]::new)));
                    }
                    if(ConfigData.commonConfigData != null && ConfigData.commonConfigData.Target != null){
                    addBehavior("NearestAttackTargetBehavior",behaviors, ()->new NearestAttackTargetBehavior(16.0,16.0,ConfigData.commonConfigData.Target.values().stream().toList()));}
                    if(ConfigData.isDayEnable("shield") && ConfigData.isModeEnable("shield_enable"))
                    addBehavior("UseShieldBehavior" ,behaviors,()->new UseShieldBehavior(32.0, List.of( ModUtils.getItemID(Items.BOW),  ModUtils.getItemID(Items.TRIDENT))));

                    if(ConfigData.isDayEnable( "follow") && ConfigData.isModeEnable("follow_enable"))
                    addBehavior("FollowBehavior" ,behaviors,()->new FollowBehavior(0.8));
                    if(ConfigData.isDayEnable("barker_vehicle") && ConfigData.isModeEnable("barker_vehicle_enable"))
                    addBehavior("BarkerVehicleBehavior" ,behaviors,()->new BarkerVehicleBehavior());
                            if(ConfigData.isDayEnable("jump") && ConfigData.isModeEnable("jump_enable"))
                                addBehavior("JumpBehavior",behaviors,()-> new JumpBehavior());

                            if (ConfigData.isDayEnable("potions") && ConfigData.isModeEnable("use_potions_enable")) {
                                addBehavior("PotionThrowBehavior",behaviors,()->new PotionThrowBehavior());
                            }

                            if (ConfigData.isDayEnable("pearls") && ConfigData.isModeEnable("pearls_enable"))
                                addBehavior("UsePearlsBehavior",behaviors,()->new UsePearlsBehavior());

                            if (ConfigData.isDayEnable("place_tnt") && ConfigData.isModeEnable("place_tnt_enable"))
                                addBehavior("PlaceUseTntBehavior",behaviors,()->new PlaceUseTntBehavior(16.0F, 5));

                            if (ConfigData.isDayEnable("bow") && ConfigData.isModeEnable("bow_enable"))
                            {
                                addBehavior("RangedAttackBehavior",behaviors,()->new RangedAttackBehavior(1.0, 30, 16.0F));
                            }
                                if (ConfigData.isDayEnable("fishing") && ConfigData.isModeEnable("fishing_enable"))
                            addBehavior("UseFishingBehavior",behaviors,()-> new UseFishingBehavior(30));

                            if (ConfigData.isDayEnable("break_block") && ConfigData.isModeEnable("break_block_enable")) {
                                // When no ban list is configured, an empty set is passed, so
                                // BreakBlockBehavior always receives a non-null collection.
                                Collection<String> banlist =
                                        (ConfigData.commonConfigData != null && ConfigData.commonConfigData.banlist != null)
                                                ? ConfigData.commonConfigData.banlist.values()
                                                : java.util.Collections.emptySet();
                                addBehavior("BreakBlockBehavior",behaviors,()-> new BreakBlockBehavior(0.0, true, true, true, null, true, banlist));
                            }

                            if (ConfigData.isDayEnable("ride") && ConfigData.isModeEnable("ride_enable"))
                                addBehavior("RideTargetBehavior",behaviors,()-> new RideTargetBehavior(6.0f, 32, 1.0));

                            if (ConfigData.isDayEnable("place_block") && ConfigData.isModeEnable("place_block_enable"))
                                addBehavior("BuildFollowBehavior",behaviors,()->  new BuildFollowBehavior());

                            if (ConfigData.isDayEnable("spawn_tnt_zombie") && ConfigData.isModeEnable("spawn_tnt_zombie"))
                                addBehavior("TNTBombBehavior",behaviors,()-> new TNTBombBehavior());

                            if (ConfigData.isDayEnable("fly") && ConfigData.isModeEnable("fly_enable"))
                                addBehavior("FlyRidingBehavior",behaviors, ()-> new FlyRidingBehavior());

                            if (ConfigData.isDayEnable("entity_climb") && ConfigData.isModeEnable("entity_climb"))
                                addBehavior("ClimbBehavior",behaviors, ()-> new ClimbBehavior());

                            // TaczGunAttackBehavior needs a loaded mod with id tacz in addition to
                            // its two config switches.
                            if(ModUtils.isloadMod("tacz") && ConfigData.isDayEnable("spawn_tacz") && ConfigData.isModeEnable("spawn_tacz_enable"))
                                addBehavior("TaczGunAttackBehavior",behaviors, ()-> new TaczGunAttackBehavior());

                            if(ConfigData.isDayEnable("dispenser") && ConfigData.isModeEnable("dispenser_enable"))
                            addBehavior("UltimateDispenserAttackBehavior",behaviors, ()-> new UltimateDispenserAttackBehavior());

                                    // The same place_block switches gate both BuildFollowBehavior
                                    // and PathBuildingBehavior, so the two are always on or off
                                    // together.
                                    if(ConfigData.isDayEnable("place_block") && ConfigData.isModeEnable("place_block_enable"))
                                    addBehavior("PathBuildingBehavior",behaviors, ()-> new PathBuildingBehavior());

                                // Added last and with no switch; onEntityLeaveLevel removes the
                                // zombie's entry from SensoryTrackerBehavior.REGISTRY.
                                addBehavior("SensoryTrackerBehavior",behaviors, ()-> new SensoryTrackerBehavior());

                    // 注册到 CORE 活动
                    com.solsanor.utils.ModUtils.log("[EoD] Zombie brain init complete: {} behaviors registered", behaviors.size());
                    Brain<Mob> brain = event.getBrain();
                    // All behaviours share priority 0 inside CORE. Passing a one-item list to
                    // setActiveActivityToFirstValid then makes CORE the active activity.
                    brain.addActivity(Activity.CORE, 0, ImmutableList.copyOf(behaviors));
                    brain.setActiveActivityToFirstValid(List.of(Activity.CORE));
                }
            }
        }
    }

    /**
     * Builds one behaviour from its supplier and appends it when the result is not null. Every
     * Throwable from construction is caught and logged with the given name, including errors such
     * as NoClassDefFoundError, so one bad behaviour cannot stop the rest of the brain from being
     * built. The name is used only in the log lines.
     */
    private static void addBehavior( String name, List<Behavior<? super Mob>> behaviors, Supplier<Behavior<? super Mob>> supplier) {
        try {
            Behavior<? super Mob> behavior = supplier.get();
            if (behavior == null) {
                com.solsanor.utils.ModUtils.error("[EoD] Behavior FAILED to load: {} — supplier returned null", name);
                return;
            }
            behaviors.add(behavior);
            com.solsanor.utils.ModUtils.log("[EoD] Behavior loaded OK: {}", name);
        } catch (Throwable e) {
            com.solsanor.utils.ModUtils.error("[EoD] Behavior FAILED to load: {} — {}", name, e.toString());
        }
    }

    /**
     * Scans every tag on the entity; each tag with the rule_id_ prefix names a rule whose live
     * count moves by one. Example: tag rule_id_night_pack gives rule name night_pack, which goes
     * up on join and down on leave. An entity with several such tags counts once toward each rule,
     * and getOrCreate makes a tracker even for a name not seen before.
     */
    private static void processEntity(Entity entity, boolean isJoining) {
        for (String tag : entity.getTags()) {
            if (tag.startsWith("rule_id_")) {
                String ruleName = tag.substring("rule_id_".length());

                if(isJoining){
                    // 进入世界时 +1
                    RuleTracker.getOrCreate(ruleName).incrementCurrent();
                }
                else{
                    // 离开世界时 -1
                    RuleTracker.getOrCreate(ruleName).decrementCurrent();
                }
            }
        }
    }

    // ==========================================
    // 3. 数据保存 / 同步
    // ==========================================

    @SubscribeEvent
    public static void onLevelSave(LevelEvent.Save event) {
        // Marking the saved data dirty on every level save makes it eligible to be written with
        // the level's data storage, whether or not its fields changed.
        if (event.getLevel() instanceof ServerLevel level && !level.isClientSide) {
            LevelDataSava data = LevelDataSava.get(level);
            data.setDirty();
        }
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // Loading also marks the data dirty. The loot weight list is registered for each server
        // level that loads while the day switch is on, so with several dimensions it runs once per
        // dimension.
        if (event.getLevel() instanceof ServerLevel level && !level.isClientSide) {
            LevelDataSava data = LevelDataSava.get(level);
            data.setDirty();
            // 注册掉落权重表
            if (ConfigData.isDayEnable("enable")) {
                SimpleWeightListHelper.register();
            }
        }
    }


    // ==========================================
    // 4. 事件拦截与损伤拦截
    // ==========================================

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        // Priority HIGHEST reads the damage before later listeners change it; only server-side
        // players are handled.
        if (event.getEntity() instanceof Player player && !player.level().isClientSide) {
            float damageAmount = event.getNewDamage();
            float currentHealth = player.getHealth();

            // 当前伤害致死
            if (currentHealth - damageAmount <= 0) {
                // 硬核模式下可花钱免死
                EconomyComponent monery = EodAPI.moneyOf((ServerPlayer) player);
                float currentMoney = monery.getMoneyValue();
                boolean isHardcore = player.level().getLevelData().isHardcore();

                // A hit counts as lethal when health minus the incoming damage is zero or less. In
                // hardcore worlds, a player with at least Limit_min_Setting money pays a share of
                // it to survive. Example: 1000 money with Limit_Setting 0.2 costs 200 and leaves
                // 800. Outside hardcore, or below the minimum, the damage goes through unchanged.
                if (isHardcore && currentMoney >= ConfigData.commonConfigData.Limit_min_Setting) {
                    float cost = currentMoney * ConfigData.commonConfigData.Limit_Setting;

                    // 1. 扣费
                    monery.setMoneyValue(monery.getMoneyValue() - cost);

                    // 2. 救命
                    event.setNewDamage(0); // 归零伤害免疫
                    player.setHealth(2.0F);
                    player.deathTime = 0;

                    // 反馈
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 2));
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0f, 1.2f);

                    player.sendSystemMessage(Component.literal("§c§l[ 极限救赎 ] §6支付了 " + (int) cost + " 金钱免除死亡！"));
                }
            }
        }

    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // 数据包重载时刷新所有属性缓存，确保运行时最新
        com.solsanor.event.helper.AttributeHelper.clearAndBuildCache();
        // OnDatapackSyncEvent fires on /reload and also when a player joins, so both caches are
        // rebuilt on each of those.
        com.solsanor.event.helper.armor.ArmorHelper.clearCache();
    }

    /**
     * 服务器关闭时清理所有静态缓存
     * 防止内存泄漏，确保下一个服务器实例获得干净的缓存
     */
    @SubscribeEvent
    public static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        // Applies the same cache reset as datapack sync, then shuts down the async pool;
        // onServerStarting resets the manager before the next server start.
        AttributeHelper.clearAndBuildCache();
        ArmorHelper.clearCache();
        // 关闭异步线程池
        AsyncTaskManager.shutdown();
    }

    // ==========================================
    // 5. 生物 Tick
    // ==========================================

    /**
     * 生物每 Tick 的属性、装备、血月效果与酸雨处理
     */
    @SubscribeEvent
    public static void onLivingTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Pre event) {
        // Handles every server-side living entity once per tick, at the Pre stage of its tick.
        if (!(event.getEntity() instanceof LivingEntity))
            return;
        if (event.getEntity().level().isClientSide)
            return;

        LivingEntity livingEntity = (LivingEntity) event.getEntity();
        long gameTime = livingEntity.level().getGameTime();

        // 每 100 tick (5秒) 清理一次过期的逻辑锁与动作仲裁数据
        if (gameTime % 100 == 0) {
            // gameTime is the level's game time, so every entity sees the same multiples of 100.
            // Because this runs inside each living entity's tick, both cleanups are called once
            // per ticking living entity on those ticks.
            PathShareManager.clearExpired(gameTime);
            ActionArbiter.cleanup(gameTime);
        }

        // 1. [属性/环境系统 - 全生物覆盖]
        if (ConfigData.isDayEnable("enable")) {
            AttributeHelper.tickUpdateAttributes(livingEntity);

            // 僵尸免疫燃烧；白天时带有 blood 标记的僵尸则被持续点燃
            if (ConfigData.isDayEnable("immune_sun") && livingEntity instanceof Zombie zombie
                    && ConfigData.enableConfigData.Data.get("immune_sun_enable").enable) {
                // Fire is cleared on every tick for a zombie when the immune_sun day switch and
                // the immune_sun_enable flag are both set. Ignition comes after the clearing, so
                // during the day a zombie carrying the blood key stays lit. On the next tick its
                // fire is cleared and relit again.
                if (zombie.isOnFire())
                    zombie.clearFire();
                zombie.setRemainingFireTicks(0);
                if (AllSyncValue.Instance.isDay && zombie.getPersistentData().contains(ModUtils.KeyWraps("blood")))
                    zombie.igniteForSeconds(Integer.MAX_VALUE);
            }
        }

        // 2. 僵尸 AI 的持续维护
        if (livingEntity instanceof Zombie zombie) {

            // [优先级 1：背包] 尚无背包时初始化
            if (!ZombieVirtualInventory.hasInventory(zombie) && (ConfigData.isDayEnable("enable") && ConfigData.isModeEnable("goal_enable"))) {
                // Creates the virtual inventory for a zombie that still has none, for example when
                // the switches were off at join time and were turned on later. Once the inventory
                // exists, hasInventory skips this step.
                RevivalTotemHandler.initZombieInventory(zombie);
            }

            // [优先级 2：生存处理] 图腾自救逻辑
            RevivalTotemHandler.tickRevival(zombie);

            // [优先级 3：装备] 装备更新
            ArmorHelper.tickUpdateArmor(livingEntity);

            // 每 10 tick 检查一次是否需要搭路，按实体 ID 错开
            if (gameTime % 10 == zombie.getId() % 10) {
                // Each zombie checks on one tick in ten, chosen by its id. Example: a zombie with
                // id 23 checks when gameTime ends in 3. Zombies whose ids end in different digits
                // spread the work across ticks.
                PathBuildingBehavior pathGoal = GoalTracker.getOrCreatePathGoalFromZombie(zombie);

                if (pathGoal != null && !pathGoal.isWorking(zombie)) {
                    LivingEntity target = zombie.getTarget();

                    // Path building is considered only when the shared path goal is not already
                    // working for this zombie. The zombie must also have a target, neither ride
                    // nor carry a passenger, not be on a FlyingEntity, and hold no
                    // ATTACK_TARGET_BLOCK_POS memory.
                    if (target != null && !zombie.isPassenger() && !zombie.isVehicle()
                            && !(zombie.getVehicle() instanceof FlyingEntity)
                            && !zombie.getBrain().hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) {

                        net.minecraft.world.level.pathfinder.Path path = zombie.getNavigation().getPath();
                        BlockPos zombiePos = zombie.blockPosition();
                        BlockPos targetPos = target.blockPosition(); // 直接锁定目标

                        double xDiff = zombie.getX() - target.getX();
                        double zDiff = zombie.getZ() - target.getZ();
                        double horizontalDistSqr = xDiff * xDiff + zDiff * zDiff;
                        int verticalDist = Math.abs(zombiePos.getY() - targetPos.getY());

                        // 无路径、路径到不了目标，或目标在近处但高度差过大时开始搭路
                        boolean noPath = path == null || path.isDone();
                        boolean pathTooShort = path != null && path.getDistToTarget() > 3;
                        // horizontalDistSqr is a squared distance, so 12.25 means within 3.5
                        // blocks; verticalDist compares the Y of the two block positions. Example:
                        // a target 3 blocks away and 4 blocks higher gives 9 ≤ 12.25 and 4 > 2, so
                        // building starts even when a path exists. The pathTooShort condition
                        // instead fires when the current path ends more than 3 blocks from its
                        // target.
                        boolean verticalGap = horizontalDistSqr <= 12.25D && verticalDist > 2;

                        if (noPath || pathTooShort || verticalGap) {
                            pathGoal.triggerBuildSequence(zombie, targetPos);
                        }
                    }
                }
            }
        }


		// 僵尸的红月增益
        if (event.getEntity() instanceof Zombie zombieEntity) {
            // 检查当前模式是否为红月
            if (AllSyncValue.Instance.mode == ModeEventType.BLOOD) {
                // 检查僵尸未拥有增益效果
                MobEffectInstance activeEffect = zombieEntity.getEffect(RegisterEffect.BLOOD_MOON_BOOST);
                // The boost is added only when missing. With duration -1 it does not expire; the
                // else branch removes it once the mode leaves BLOOD. Health is set to
                // getMaxHealth() read after the effect is added, so any max-health change from the
                // effect is filled at once.
                if (activeEffect == null) {
                    // 添加无限时间的增益效果，等级0(I级)，隐藏粒子
                    zombieEntity.addEffect(new MobEffectInstance(
                            RegisterEffect.BLOOD_MOON_BOOST,
                            -1,  // 无限持续时间
                            0,   // 等级0(I级)
                            false,
                            false,
                            true  // 显示图标
                    ));

                    // 立即应用增益效果来增加当前血量
                    float maxHealthAfterBoost = zombieEntity.getMaxHealth();
                    zombieEntity.setHealth(maxHealthAfterBoost);
                }
            } else {
                // 如果不在血月状态，清除可能存在的血月增益效果
                if (zombieEntity.hasEffect(RegisterEffect.BLOOD_MOON_BOOST)) {
                    zombieEntity.removeEffect(RegisterEffect.BLOOD_MOON_BOOST);
                }
            }
        } else if(!(event.getEntity() instanceof Zombie)) {

            // 创造/旁观模式的玩家不受影响
            boolean isCreativeOrSpectatorPlayer = livingEntity instanceof Player player && (player.isCreative() || player.isSpectator());
            // Every other living entity, animals and non-zombie monsters included, gets the debuff
            // during BLOOD; only players in creative or spectator mode are spared.
            if (AllSyncValue.Instance.mode == ModeEventType.BLOOD && !isCreativeOrSpectatorPlayer) {
                // 检查月相
                int moonPhase = livingEntity.level().getMoonPhase();
                // 根据月相计算负面效果等级：满月为0，新月最高为4
                int targetAmplifier = 4 - Math.abs(4 - moonPhase);

                // 检查是否已拥有效果或需要更新等级
                MobEffectInstance activeEffect = livingEntity.getEffect(RegisterEffect.BLOOD_MOON_PLAYER);
                // The amplifier follows the distance from moon phase 4, so phases 0 to 7 map to
                // 0,1,2,3,4,3,2,1. Example: phase 6 gives 4-|4-6| = 2. The effect is re-added only
                // when missing or when a phase change alters the amplifier, so it is not rebuilt
                // on every tick.
                if (activeEffect == null || activeEffect.getAmplifier() != targetAmplifier) {
                    // 添加无限时间的效果，隐藏粒子效果
                    livingEntity.addEffect(new MobEffectInstance(
                            RegisterEffect.BLOOD_MOON_PLAYER,
                            -1,  // 无限持续时间
                            targetAmplifier,   // 根据月相动态调整等级
                            false,
                            false,
                            true
                    ));
                }
            } else {
                // 如果不在血月状态，清除可能存在的血月负面效果
                if (livingEntity.hasEffect(RegisterEffect.BLOOD_MOON_PLAYER)) {
                    livingEntity.removeEffect(RegisterEffect.BLOOD_MOON_PLAYER);
                }
            }
        }

        // ==========================================
        // 酸雨伤害：覆盖全生物
        // ==========================================
                EnvironmentManager.applyAcidRainDamage(livingEntity);
    }


    // ==========================================
    // 6. 玩家相关事件
    // ==========================================

    // 血月期间（配置不允许时）拒绝玩家睡眠并广播提示
    @SubscribeEvent
    public static void onSleepingTimeCheck(CanPlayerSleepEvent event) {
        if (!ConfigData.isDayEnable("enable")) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sleep is refused only on the server, with the day switch on, the mode BLOOD and the
            // dimension config sleep set to false. The refusal is broadcast to the whole server,
            // with the player's display name filled into the Player variable of the
            // solsanor.blood.sleep text.
            if (!player.level().isClientSide && AllSyncValue.Instance.mode.equals(ModeEventType.BLOOD) && !ConfigData.dimensionConfigData.sleep) {
                event.setProblem(Player.BedSleepingProblem.NOT_POSSIBLE_NOW);
                String langKey = "solsanor.blood.sleep";
                EodMutableComponent message = new EodMutableComponent(Language.getInstance().getOrDefault(langKey));
                message.registerVariable("Player", player.getDisplayName().getString());
                ModUtils.broadcast(player.getServer(), message.toMinecraftMutable());
            }
        }
    }


    @SubscribeEvent
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        // Fire, burning and hot-floor damage are cancelled for zombies only while the enable day
        // switch, the immune_fire mode switch and the fire day switch are all on. This is separate
        // from the per-tick fire clearing in onLivingTick.
        if (ConfigData.isDayEnable("enable") && ConfigData.isModeEnable("immune_fire") && ConfigData.isDayEnable("fire") && !event.getEntity().level().isClientSide && event.getEntity() instanceof Zombie) {
            net.minecraft.world.damagesource.DamageSource src = event.getSource();
            if (src.is(net.minecraft.world.damagesource.DamageTypes.IN_FIRE) ||
                    src.is(net.minecraft.world.damagesource.DamageTypes.ON_FIRE) ||
                    src.is(net.minecraft.world.damagesource.DamageTypes.HOT_FLOOR)) {
                event.setCanceled(true);
            }
        }

        // 悬空图腾: 拦截伤害
        if (!event.getEntity().level().isClientSide && event.getEntity() instanceof Zombie zombie) {
            // Apart from the fire check, RevivalTotemHandler decides for each incoming hit on a
            // server-side zombie whether the hit is cancelled.
            if (RevivalTotemHandler.shouldImmuneDamage(zombie, event.getSource())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // ==========================================
        // 先处理图腾复活，复活成功时跳过清理与奖励
        // ==========================================
        if (entity instanceof Zombie zombie) {
            // revived records whether either totem path cancelled the death. Only when neither did
            // are the inventory cleanup, async task cancellation and kill reward run.
            boolean revived = false;

            // 1. 尝试触发悬空图腾复活
            if (RevivalTotemHandler.tryRevive(zombie)) {
                event.setCanceled(true);
                revived = true;
            }
            // 2. 50% 概率使用手持的不死图腾复活
            if (!revived) {
                double reviveChance = 0.5;
                // The held-totem path rolls first and only then looks for a totem, so a zombie
                // holding one still dies in about half of all cases; the main hand is checked
                // before the off hand.
                if (zombie.getRandom().nextFloat() <= reviveChance) {
                    net.minecraft.world.InteractionHand hand = null;
                    if (zombie.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND)
                            .is(net.minecraft.world.item.Items.TOTEM_OF_UNDYING)) {
                        hand = net.minecraft.world.InteractionHand.MAIN_HAND;
                    } else if (zombie.getItemInHand(net.minecraft.world.InteractionHand.OFF_HAND)
                            .is(net.minecraft.world.item.Items.TOTEM_OF_UNDYING)) {
                        hand = net.minecraft.world.InteractionHand.OFF_HAND;
                    }

                    if (hand != null) {
                        event.setCanceled(true);
                        net.minecraft.world.item.ItemStack totemStack = zombie.getItemInHand(hand);
                        totemStack.shrink(1);
                        // One totem is used up, health is set to half of max, and all effects are
                        // removed. Entity event 35 is then broadcast, which vanilla clients show
                        // as the totem-of-undying animation.
                        zombie.setHealth(zombie.getMaxHealth() / 2.0F);
                        zombie.removeAllEffects();
                        zombie.level().broadcastEntityEvent(zombie, (byte) 35);
                        revived = true;
                    }
                }
            }

            // 未复活时才执行清理
            if (!revived && !zombie.level().isClientSide()) {
                // 清理虚拟背包
                ZombieVirtualInventory.cleanupInventory(zombie);

                // 取消所有残留的异步任务
                AsyncTaskManager.cancelAllForEntity(zombie);

                // ==========================================
                // 玩家击杀奖励
                // ==========================================
                if (event.getSource().getEntity() instanceof ServerPlayer serverPlayer) {
                    RandomSource random = serverPlayer.level().random;

                    // Only a ServerPlayer returned by the damage source's getEntity earns a
                    // reward, and 45% of such kills pay. The amount runs from 0.5 to under 10.0
                    // and is rounded to two decimals: a raw 3.14159 becomes round(314.159)/100 =
                    // 3.14. The action-bar message and talent sync are sent only when tryAdd
                    // accepts the amount.
                    if (random.nextFloat() <= 0.45F) {

                        // 生成 0.5 ~ 10.0 的随机金额
                        float rawAmount = 0.5F + random.nextFloat() * 9.5F;

                        // 四舍五入保留两位小数
                        float amount = Math.round(rawAmount * 100.0F) / 100.0F;

                        EconomyComponent eodEco = EodAPI.moneyOf(serverPlayer);
                        if (eodEco.tryAdd(amount)) {
                            Component msg = net.minecraft.network.chat.Component.literal(
                                    String.format("§a+§6%.2f §aEco", amount));
                            serverPlayer.displayClientMessage(msg, true);
                            TalentCostHandler.sendSync(serverPlayer);
                        }
                    }
                }
            }
        }

        // 玩家死亡时按配置比例扣除货币
        if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
            // Runs for every server player death, after the zombie branch, and a balance of zero
            // or less returns from the whole handler. The penalty is a normal_Setting share of the
            // balance. Example: 200 money with normal_Setting 0.05 loses 10 and leaves 190.
            EconomyComponent monery = EodAPI.moneyOf(player);
            float currentMoney = monery.getMoneyValue();

            // 防御性检查：无钱可扣
            if (currentMoney <= 0) return;

            float penalty = currentMoney * ConfigData.commonConfigData.normal_Setting;
            monery.setMoneyValue(monery.getMoneyValue() - penalty);
            // 构建罚款提醒
            float remainingMoney = monery.getMoneyValue();

            net.minecraft.network.chat.Component message = net.minecraft.network.chat.Component.literal(
                    String.format("§c[末日惩罚] §f由于你的死亡，资产减损 5%%：§e-%.2f §f，当前剩余：§6%.2f",
                            penalty, remainingMoney));

            // 反馈金钱数量与变化
            player.sendSystemMessage(message);
        }

        // 3. 清理僵尸
        if (event.getEntity() instanceof Zombie zombie && !zombie.level().isClientSide()) {
            // Unregisters every server-side zombie whose death reaches this point, including one
            // that a totem just revived; onEntityLeaveLevel unregisters again when the entity
            // actually leaves the level.
            GoalTracker.unregister(zombie);
        }
    }

    @SubscribeEvent
    public static void onTickPlayerTick(PlayerTickEvent.Pre event) {
    }

    /**
     * 玩家登录时立即同步数据给客户端
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!event.getEntity().level().isClientSide()) {
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                // Sends the current synced values to the joining player at once rather than
                // waiting for the periodic broadcast in onTickServerTick. This packet passes false
                // in the flag position where the broadcast passes true.
                com.solsanor.network.Network.sendToPlayer(
                        serverPlayer,
                        new com.solsanor.network.packer.s2c.SyncValueDataPacker(
                                AllSyncValue.Instance.temperature,
                                AllSyncValue.Instance.day,
                                AllSyncValue.Instance.time,
                                AllSyncValue.Instance.mode,
                                AllSyncValue.Instance.isDay,
                                false,
                                AllSyncValue.Instance.nextNightMode,
                                AllSyncValue.Instance.currentSeason
                        )
                );
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!ConfigData.isDayEnable("enable")) return;
        if (ConfigData.isModeEnable("entity_drop_enable")) {
            // Each drop event draws one entry from the weight list with the dying entity's random
            // source and passes it, with the drop list, to DropsHelper. This applies to every
            // living entity, not only zombies, while both switches are on.
            DropsHelper.INSTANCE.dropStings(
                    SimpleWeightListHelper.getLoot().getRandomValue(event.getEntity().getRandom()),
                    event.getDrops(),
                    (ServerLevel) event.getEntity().level(),
                    event.getEntity()
            );
        }
    }

    // ==========================================
    // 7. 服务器 Tick 管理器（天气/季节/环境灾害）
    // ==========================================
    @SubscribeEvent
    public static void onTickServerTick(ServerTickEvent.Post event) {
        // Everything in this block reads and writes AllSyncValue.Instance from the overworld
        // clock, once per server tick, after the levels have ticked.
        if (event.getServer() != null && !event.getServer().overworld().isClientSide()) {
            ServerLevel overworld = event.getServer().overworld();
            long worldTime = overworld.getDayTime();
            AllSyncValue.Instance.time = (int) (worldTime % 24000);
            int currentDay = (int) (worldTime / 24000);
            // Day time splits into a time of day from 0 to 23999 and a day count. Example: day
            // time 50000 gives time 2000 and day 2. With enable_stuck_day on, the day counter
            // moves once every 7 real days, so real day 15 becomes 15 / 7 = 2.
            int stasisMultiplier = 7;
            AllSyncValue.Instance.day = ConfigData.commonConfigData.enable_stuck_day
                    ? (currentDay / stasisMultiplier)
                    : currentDay;
            boolean isDay = overworld.isDay();
            com.solsanor.event.helper.FastTerrainChanger.serverTickProcess(overworld);
            EarthquakeHelper.processActiveEarthquakes(event.getServer());

            // ===== 冬季强制关闭酸雨 =====
            if (AllSyncValue.Instance.currentSeason == SeasonType.WINTER && AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN) {
                // In winter, an active acid rain is replaced by TIME and the overworld weather is
                // set clear for 6000 ticks with no rain or thunder.
                AllSyncValue.Instance.mode = ModeEventType.TIME;
                overworld.setWeatherParameters(6000, 0, false, false);
            }

            // ===== 事件开关联动（开关关闭时切换到 TIME） =====
            if (AllSyncValue.Instance.mode != lastMode) {
                // Handles a mode change since the last tick that the day/night switch below did
                // not make. Event modes other than TIME, NONE and MSG are checked against their
                // switches, and a disabled earthquake or acid rain falls back to TIME.
                // GameTimeHelper then gets an EVENT update with the resulting mode. lastMode is
                // updated afterwards, so each change is handled once.
                if (AllSyncValue.Instance.mode != ModeEventType.TIME && AllSyncValue.Instance.mode != ModeEventType.NONE && AllSyncValue.Instance.mode != ModeEventType.MSG) {
                    // 地震或酸雨被开关关闭 → 切到 TIME
                    if (AllSyncValue.Instance.mode == ModeEventType.EARTHQUAKE && !ConfigData.isModeEnable("earthquake_enable")) {
                        AllSyncValue.Instance.mode = ModeEventType.TIME;
                    } else if (AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN && !ConfigData.isModeEnable("acid_rain_enable")) {
                        AllSyncValue.Instance.mode = ModeEventType.TIME;
                    }
                    GameTimeHelper.update(event.getServer(), overworld, AllSyncValue.Instance.day, LevelTimeType.EVENT, isDay, AllSyncValue.Instance.mode, 0.0);
                }
                lastMode = AllSyncValue.Instance.mode;
            }

            // A flip is found by comparing overworld.isDay() with the cached flag, only while the
            // day switch is on. While the switch is off the cached flag is not updated, so turning
            // it back on triggers a flip on the next tick if the two differ.
            if (isDay != AllSyncValue.Instance.isDay && ConfigData.isDayEnable("enable")) {
                AllSyncValue.Instance.isDay = isDay;

                if (isDay) {
                    AllSyncValue.Instance.lastTotalTick += 240000L;

                    // ===== 夜晚随机事件 =====
                    AllSyncValue.Instance.nextNightMode = NightEventManager.rollNextNightMode(
                            overworld.random,
                            ConfigData.dimensionConfigData.enable);

                    int antiInfiniteLoop = 0;
                    // The next night's mode is rolled at dawn and rerolled up to 15 more times
                    // while shouldRerollNightMode rejects it. If the last roll is still rejected
                    // the mode falls back to TIME, so the loop always ends.
                    while (shouldRerollNightMode(AllSyncValue.Instance.nextNightMode) && antiInfiniteLoop < 15) {
                        AllSyncValue.Instance.nextNightMode = NightEventManager.rollNextNightMode(
                                overworld.random,
                                ConfigData.dimensionConfigData.enable);
                        antiInfiniteLoop++;
                    }

                    if (shouldRerollNightMode(AllSyncValue.Instance.nextNightMode)) {
                        AllSyncValue.Instance.nextNightMode = ModeEventType.TIME;
                    }

                    ModeEventType prevMode = AllSyncValue.Instance.mode;
                    // Each day starts in TIME. If the night just ending held an event,
                    // GameTimeHelper is first called with that previous mode, then again with
                    // TIME. lastMode is set too, so the change check above does not treat this as
                    // an outside change.
                    AllSyncValue.Instance.mode = ModeEventType.TIME;
                    lastMode = ModeEventType.TIME;

                    if (prevMode != ModeEventType.TIME && prevMode != ModeEventType.NONE && prevMode != ModeEventType.MSG) {
                        GameTimeHelper.update(event.getServer(), overworld, AllSyncValue.Instance.day, LevelTimeType.DAY, true, prevMode, 0.0);
                    }

                    GameTimeHelper.update(event.getServer(), overworld, AllSyncValue.Instance.day, LevelTimeType.DAY,
                            true, ModeEventType.TIME, 0.0);
                    // Announces the rolled night at dawn; sendEventWarningIfNeeded keeps it to one
                    // warning per day counter value.
                    sendEventWarningIfNeeded(event.getServer(), AllSyncValue.Instance.nextNightMode);
                } else {
                    // At dusk the mode rolled at dawn takes effect, with TIME used when none was
                    // rolled. Acid rain and earthquake are checked again here because the season
                    // or config may have changed during the day, and an unsuitable one becomes
                    // TIME.
                    ModeEventType nextModeAtNight = (AllSyncValue.Instance.nextNightMode != null)
                            ? AllSyncValue.Instance.nextNightMode : ModeEventType.TIME;

                    if (nextModeAtNight == ModeEventType.ACID_RAIN) {
                        if (AllSyncValue.Instance.currentSeason == SeasonType.WINTER) {
                            nextModeAtNight = ModeEventType.TIME;
                        } else if (!ConfigData.isModeEnable("acid_rain_enable")) {
                            nextModeAtNight = ModeEventType.TIME;
                        }
                    }
                    if (nextModeAtNight == ModeEventType.EARTHQUAKE && !ConfigData.isModeEnable("earthquake_enable")) {
                        nextModeAtNight = ModeEventType.TIME;
                    }

                    AllSyncValue.Instance.mode = nextModeAtNight;
                    lastMode = nextModeAtNight;

                    GameTimeHelper.update(event.getServer(), overworld, AllSyncValue.Instance.day, LevelTimeType.NIGHT,
                            false, AllSyncValue.Instance.mode, 0.0);
                }
            }

            // Global weather is managed every 10th game tick, while seasons and crops tick on
            // every server tick.
            if (overworld.getGameTime() % 10 == 0) {
                EnvironmentManager.manageGlobalWeather(overworld);
            }

            SeasonManager.tickSeasonSystem(overworld);

            // ===== 作物生长处理 =====
            CropGrowthHandler.tickCropGrowth(overworld);

            if (overworld.getGameTime() % 100 == 0) {
                // Every 100th game tick, finished async tasks are dropped and dirty virtual
                // inventories are written back, before expired cache entries are cleared.
                AsyncTaskManager.cleanupCompletedTasks();
                // 写回脏数据并清理过期缓存
                ZombieVirtualInventory.flushAllDirty();
                ZombieVirtualInventory.cleanupExpiredCache(); 
            }
        }

        // This broadcast sits outside the overworld block and fires every max_time server ticks; a
        // max_time of -1 turns it off. Example: max_time 20 sends the values to all clients once
        // every 20 ticks.
        if (event.getServer() != null && ConfigData.commonConfigData.max_time != -1) {
            if (event.getServer().getTickCount() % ConfigData.commonConfigData.max_time == 0) {
                com.solsanor.network.Network.sendToAllClient(
                        new com.solsanor.network.packer.s2c.SyncValueDataPacker(
                                AllSyncValue.Instance.temperature,
                                "",
                                AllSyncValue.Instance.day,
                                AllSyncValue.Instance.time,
                                AllSyncValue.Instance.mode,
                                AllSyncValue.Instance.isDay,
                                true,
                                AllSyncValue.Instance.nextNightMode,
                                AllSyncValue.Instance.currentSeason
                        )
                );
            }
        }
    }

    /**
     * Returns true when a rolled night mode is unusable now: an earthquake or meteor with its
     * switch off, or acid rain with its switch off or during winter. null and all other modes are
     * accepted.
     */
    private static boolean shouldRerollNightMode(ModeEventType mode) {
        if (mode == null)
            return false;
        if (mode == ModeEventType.EARTHQUAKE && !ConfigData.isModeEnable("earthquake_enable"))
            return true;
        if (mode == ModeEventType.ACID_RAIN &&
                (!ConfigData.isModeEnable("acid_rain_enable")
                        || AllSyncValue.Instance.currentSeason == SeasonType.WINTER))
            return true;
        if (mode == ModeEventType.METEOR && !ConfigData.isModeEnable("spawn_meteor_enable"))
            return true;
        return false;
    }

    /**
     * Sends the WARN update for an upcoming event night. Non-event modes and null return without
     * touching warningSentDay. A real event is announced once per day counter value, so with
     * enable_stuck_day on, where the counter holds for 7 real days, later dawns with the same
     * counter send no warning.
     */
    private static void sendEventWarningIfNeeded(MinecraftServer server, ModeEventType nextNightMode) {
        if (nextNightMode == null ||
                nextNightMode == ModeEventType.TIME ||
                nextNightMode == ModeEventType.NONE ||
                nextNightMode == ModeEventType.MSG) {
            return;
        }
        if (warningSentDay == AllSyncValue.Instance.day)
            return;
        warningSentDay = AllSyncValue.Instance.day;
        ServerLevel overworld = server.overworld();
        GameTimeHelper.update(server, overworld, AllSyncValue.Instance.day, LevelTimeType.WARN, true, nextNightMode,
                0.0);
    }

    @SubscribeEvent
    public static void onChunkTick(ChunkTickEvent event) {
        // 客户端什么都不干
        if (!event.isClient() && event.GetChunk() != null) {
            // Per-chunk environment work runs only for server chunks; the cast to ServerLevel
            // relies on the isClient check above it.
            EnvironmentManager.tickEnvironmentInChunk((ServerLevel) event.GetChunk().getLevel(), event.GetChunk());
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Registers the mod's command root with the server's dispatcher each time commands are
        // registered.
        event.getDispatcher().register(Command.root);
    }

}
