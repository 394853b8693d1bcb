/*
 * Schedules and spawns falling meteor entities for two disaster kinds: a spread-out shower of
 * small meteors, or one or two large comets. planDailyMeteorShower, also reached through
 * startMeteorShower, runs at most once per game day, picks SHOWER or COMET with equal odds, and
 * has setupDailyDisaster append a time-sorted batch of target chunks, radii and ticks to the
 * shared TIMED_TASKS list. The trigger methods clear that list and build a batch that fires within
 * a few hundred ticks instead. On each level tick, onLevelTick spawns the tasks that are due
 * through executeActualSpawn, which places each meteor high up and back along its flight line so
 * it lands on the target.
 */
package com.solsanor.event.helper;

import com.solsanor.level.register.RegisterEntity;
import com.solsanor.level.register.entity.MultiBlockMeteorEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 陨石与彗星灾难生成器
 * 支持定时生成流星雨，以及引入随机灾难系统（彗星撞击）
 */
@EventBusSubscriber(modid = "solsanor")
public class MeteorSpawner {

    /**
     * The length of a game day in ticks. It turns absolute game time into a day number and into
     * the first tick of the current day.
     */
    private static final int TICKS_PER_DAY = 24000;

    /**
     * This value is static and shared by all levels, so a plan made for one level blocks planning
     * in any other level on the same day number. The initial -1 lets the first call through.
     */
    private static long lastPlannedDay = -1;

    /**
     * One scheduled strike: the chunk to hit, the meteor radius and the absolute game tick at
     * which the meteor spawns.
     */
    private static class TimedMeteorTask {
        final ChunkPos pos;
        final int radius;
        final long targetGameTime;

        TimedMeteorTask(ChunkPos pos, int radius, long targetGameTime) {
            this.pos = pos;
            this.radius = radius;
            this.targetGameTime = targetGameTime;
        }
    }

    // 线程安全的定时任务列表
    private static final CopyOnWriteArrayList<TimedMeteorTask> TIMED_TASKS = new CopyOnWriteArrayList<>();

    // ================= 灾难系统配置 =================

    public enum DisasterType { NONE, SHOWER, COMET }

    // 当前激活的灾难状态
    private static DisasterType activeDisasterType = DisasterType.NONE;

    /**
     * 规划每日的流星雨或彗星撞击事件。
     * 随机决定今日是普通流星雨还是彗星撞击。
     */
    public static void planDailyMeteorShower(ServerLevel serverLevel, ChunkPos centerChunk, int baseCount, int maxRadius) {
        long currentAbsoluteTime = serverLevel.getGameTime();
        long currentDay = currentAbsoluteTime / TICKS_PER_DAY;

        // 防止同一天重复规划
        if (currentDay == lastPlannedDay) return;
        lastPlannedDay = currentDay;

        RandomSource random = serverLevel.getRandom();

        // 50% 概率触发普通流星雨，50% 触发彗星撞击
        DisasterType todayType = random.nextBoolean() ? DisasterType.SHOWER : DisasterType.COMET;
        setupDailyDisaster(serverLevel, centerChunk, baseCount, maxRadius, todayType, false);
    }

    /**
     * 统一配置当天的灾难逻辑（自然触发 & 强制触发 共用核心）
     */
    private static void setupDailyDisaster(ServerLevel serverLevel, ChunkPos centerChunk, int baseCount, int maxRadius, DisasterType type, boolean forceImmediate) {
        RandomSource random = serverLevel.getRandom();
        long currentAbsoluteTime = serverLevel.getGameTime();

        // activeDisasterType is set before the count check below, so a shower with no meteors
        // still reports SHOWER until the next tick finds the task list empty. onLevelTick resets
        // it to NONE.
        activeDisasterType = type;
        List<TimedMeteorTask> dailyTimeline = new ArrayList<>();
        Set<Long> usedPositions = new HashSet<>();

        if (type == DisasterType.SHOWER) {
            // === 普通流星雨逻辑 ===
            int finalMaxRadius = Math.min(maxRadius, 4);
            // finalMaxRadius caps the shower radius at 4. Example: baseCount 4 with maxRadius 2
            // gives finalMaxRadius 2 and finalCount 10, while maxRadius 9 gives radius cap 4 and
            // keeps 4 meteors.
            int finalCount = finalMaxRadius < 3 ? (int) (baseCount * 2.5f) : baseCount;
            if (finalCount <= 0) return;

            // 强制模式缩短散布时间，让效果很快出现；自然模式分散在较长时间内
            int duration = forceImmediate ? 400 : 5000;
            // The window is split into equal slots, and meteor i spawns in slot i plus jitter.
            // Example: 10 meteors over 5000 ticks gives slots of 500, so meteor 3 spawns 1500–2000
            // ticks from now. If the count exceeds the window, the interval is 0 and every meteor
            // spawns on the same tick.
            int averageInterval = duration / finalCount;

            for (int i = 0; i < finalCount; i++) {
                long relativeTick = currentAbsoluteTime + ((long) i * averageInterval) + random.nextInt(averageInterval + 1);
                // The radius ranges from 1 to finalMaxRadius. nextInt needs a positive bound, so
                // maxRadius must be at least 1.
                int currentRadius = 1 + random.nextInt(finalMaxRadius);
                ChunkPos targetChunk = getRandomChunkNearby(centerChunk, random, usedPositions);
                dailyTimeline.add(new TimedMeteorTask(targetChunk, currentRadius, relativeTick));
            }

            if (!forceImmediate) {
                serverLevel.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§c§l[天象警告] 检测到密集的星际碎屑流，流星雨即将袭来！"), false);
            }

        } else if (type == DisasterType.COMET) {
            // === 彗星撞击逻辑 ===
            int finalCount = 1 + random.nextInt(2);
            // Comets always use a radius of at least 6. A larger maxRadius passes through
            // unchanged.
            int cometRadius = Math.max(maxRadius, 6);

            for (int i = 0; i < finalCount; i++) {
                long targetTick;
                if (forceImmediate) {
                    targetTick = currentAbsoluteTime + random.nextInt(600);
                } else {
                    long dayStartAbsoluteTick = (currentAbsoluteTime / TICKS_PER_DAY) * TICKS_PER_DAY;
                    // Natural comets aim at tick 100 to 23899 of the current day. Example: at game
                    // time 30000 the day starts at 24000, and a draw of 2000 gives 26100, which
                    // has already passed, so it is replaced by a time within the next 1199 ticks.
                    targetTick = dayStartAbsoluteTick + random.nextInt(23800) + 100L;
                    if (targetTick < currentAbsoluteTime) {
                        targetTick = currentAbsoluteTime + random.nextInt(1200);
                    }
                }
                ChunkPos targetChunk = getRandomChunkNearby(centerChunk, random, usedPositions);
                dailyTimeline.add(new TimedMeteorTask(targetChunk, cometRadius, targetTick));
            }

            if (!forceImmediate) {
                serverLevel.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal("§4§l[致命天灾] 观测到一颗深空彗星脱离轨道！撞击时间未知！"), false);
            }
        }

        // 将当日的灾难计划推入执行队列
        dailyTimeline.sort((a, b) -> Long.compare(a.targetGameTime, b.targetGameTime));
        // onLevelTick stops scanning at the first task that is not yet due, so each batch is
        // sorted before it is appended after any tasks still pending.
        TIMED_TASKS.addAll(dailyTimeline);
    }

    /**
     * API接口：测试用的强制流星雨触发
     */
    public static void triggerImmediateMeteorShower(ServerLevel serverLevel, ChunkPos centerChunk, int baseCount, int maxRadius) {
        // Pending tasks are dropped but lastPlannedDay is kept, so a later planDailyMeteorShower
        // call on the same day still returns early.
        TIMED_TASKS.clear(); // 清理旧计划
        setupDailyDisaster(serverLevel, centerChunk, baseCount, maxRadius, DisasterType.SHOWER, true);
    }

    /**
     * API接口：测试用的强制彗星撞击触发
     */
    public static void triggerImmediateCometStrike(ServerLevel serverLevel, ChunkPos centerChunk, int maxRadius) {
        TIMED_TASKS.clear(); // 清理旧计划
        // For comets the baseCount of 1 is ignored, because setupDailyDisaster picks 1 or 2 comets
        // at random.
        setupDailyDisaster(serverLevel, centerChunk, 1, maxRadius, DisasterType.COMET, true);
    }

    /**
     * Offsets run from -12 to 12 chunks on each axis, a 25x25-chunk square around center. It tries
     * up to 10 times to find a chunk not yet used in this batch, then accepts a repeat.
     */
    private static ChunkPos getRandomChunkNearby(ChunkPos center, RandomSource rand, Set<Long> used) {
        int attempts = 0;
        ChunkPos targetChunk;
        do {
            int offsetX = rand.nextInt(25) - 12;
            int offsetZ = rand.nextInt(25) - 12;
            targetChunk = new ChunkPos(center.x + offsetX, center.z + offsetZ);
            attempts++;
        } while (used.contains(targetChunk.toLong()) && attempts < 10);

        used.add(targetChunk.toLong());
        return targetChunk;
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // The task list is shared, so a due task spawns in whichever server level runs its
        // post-tick first after the task's time.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        long currentGameTime = serverLevel.getGameTime();

        if (TIMED_TASKS.isEmpty()) {
            activeDisasterType = DisasterType.NONE;
            return;
        }

        List<TimedMeteorTask> toExecute = new ArrayList<>();
        // Iterating a CopyOnWriteArrayList walks a snapshot, so tasks added during the loop are
        // seen next tick. The break depends on the tasks being in time order.
        for (TimedMeteorTask task : TIMED_TASKS) {
            if (currentGameTime < task.targetGameTime) break;
            toExecute.add(task);
        }

        if (!toExecute.isEmpty()) {
            for (TimedMeteorTask task : toExecute) {
                executeActualSpawn(serverLevel, task.pos, task.radius);
            }
            // Removal happens after spawning rather than during iteration, and it removes exactly
            // the task objects that were executed.
            TIMED_TASKS.removeAll(toExecute);
        }
    }

    private static void executeActualSpawn(ServerLevel serverLevel, ChunkPos pos, int radius) {
        RandomSource random = serverLevel.getRandom();

        // The exact landing block is chosen at random inside the target chunk.
        int targetX = pos.getMinBlockX() + random.nextInt(16);
        int targetZ = pos.getMinBlockZ() + random.nextInt(16);

        int surfaceY = serverLevel.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, targetX, targetZ);
        // A height below the build minimum means the column has nothing to hit, so sea level is
        // used as the surface instead.
        if (surfaceY < serverLevel.getMinBuildHeight()) {
            surfaceY = serverLevel.getSeaLevel();
        }

        // The pitch falls between -35 and -60 degrees; a negative pitch means a downward flight.
        float pitch = -35.0f - (random.nextFloat() * 25.0f);
        float yaw = random.nextFloat() * 360.0f;
        double speed = 1.25;

        // The meteor starts just below the build limit, leaving room for its radius. If that is
        // less than 30 blocks above the surface, 60 above the surface is used instead, which can
        // exceed the limit.
        double spawnY = serverLevel.getMaxBuildHeight() - radius - 4.0;
        if (spawnY - surfaceY < 30.0) {
            spawnY = surfaceY + 60.0;
        }

        double deltaY = spawnY - surfaceY;
        float pitchRad = pitch * ((float)Math.PI / 180F);
        // The ground distance of the flight. Example: deltaY 100 at pitch -60° gives about 57.7.
        // A pitch of 0 yields infinity, which the cap below catches.
        double horizontalDistance = deltaY / Math.abs(Math.tan(pitchRad));

        boolean wasAngleAdjusted = false;
        // Caps the distance at 120 and steepens the pitch to atan(deltaY / 120), so the flight
        // still ends at the target. Example: deltaY 90 gives pitch ≈ -36.9°.
        if (horizontalDistance > 120.0) {
            horizontalDistance = 120.0;
            pitch = (float) (-Math.atan(deltaY / 120.0) * (180.0D / Math.PI));
            pitchRad = pitch * ((float)Math.PI / 180F);
            wasAngleAdjusted = true;
        }

        // The spawn point is stepped back against the horizontal flight direction. Example: yaw 0
        // gives offsetX 0 and offsetZ equal to the distance, so the meteor starts that far toward
        // -Z of the target and flies toward +Z.
        float yawRad = -yaw * ((float)Math.PI / 180F);
        double offsetX = Mth.sin(yawRad) * horizontalDistance;
        double offsetZ = Mth.cos(yawRad) * horizontalDistance;

        double spawnX = targetX + 0.5D - offsetX;
        double spawnZ = targetZ + 0.5D - offsetZ;

        BlockPos spawnPos = new BlockPos((int)spawnX, (int)spawnY, (int)spawnZ);
        ChunkPos spawnChunk = new ChunkPos(spawnPos);
        // The region ticket keeps the chunks around the spawn position loaded, so the entity can
        // be added and start moving there.
        serverLevel.getChunkSource().addRegionTicket(TicketType.PORTAL, spawnChunk, 2, spawnPos);

        MultiBlockMeteorEntity meteor = new MultiBlockMeteorEntity(RegisterEntity.MULTI_BLOCK_METEOR.get(), serverLevel);
        // The radius and flight angles are set before addFreshEntity, so the entity enters the
        // world already configured.
        meteor.setMeteorRadius(radius);
        meteor.moveTo(spawnX, spawnY, spawnZ, yaw, pitch);
        meteor.setMeteorAngles(pitch, yaw, speed);

        serverLevel.addFreshEntity(meteor);

        if (DEBUG_MODE) {
            sendDebugInfo(serverLevel, "自动落点生成", spawnX, spawnY, spawnZ, targetX, surfaceY, targetZ, radius, pitch, yaw, speed, wasAngleAdjusted);
        }
    }

    /**
     * A public switch. When true, every spawn broadcasts its spawn point, target, radius, speed
     * and angles to all players.
     */
    public static boolean DEBUG_MODE = false;


    /**
     * API接口：朝指定坐标生成陨石
     */
    public static void spawnMeteorTowardsTarget(ServerLevel serverLevel, BlockPos targetPos, int radius, float pitch, float yaw, double speed) {
        // Uses the same placement math as executeActualSpawn, but with the caller's target, pitch
        // and yaw, and with no surface lookup.
        double spawnY = serverLevel.getMaxBuildHeight() - radius - 4.0;

        if (spawnY - targetPos.getY() < 30.0) {
            spawnY = targetPos.getY() + 60.0;
        }

        double deltaY = spawnY - targetPos.getY();
        float pitchRad = pitch * ((float)Math.PI / 180F);
        // abs makes the distance positive for either sign of pitch. A pitch near 0 yields a huge
        // or infinite distance, which the 120 cap replaces with a steeper, negative pitch.
        double horizontalDistance = deltaY / Math.abs(Math.tan(pitchRad));

        boolean wasAngleAdjusted = false;
        if (horizontalDistance > 120.0) {
            horizontalDistance = 120.0;
            pitch = (float) (-Math.atan(deltaY / 120.0) * (180.0D / Math.PI));
            pitchRad = pitch * ((float)Math.PI / 180F);
            wasAngleAdjusted = true;
        }

        float yawRad = -yaw * ((float)Math.PI / 180F);
        double offsetX = Mth.sin(yawRad) * horizontalDistance;
        double offsetZ = Mth.cos(yawRad) * horizontalDistance;

        double spawnX = targetPos.getX() + 0.5D - offsetX;
        double spawnZ = targetPos.getZ() + 0.5D - offsetZ;

        BlockPos spawnPos = new BlockPos((int)spawnX, (int)spawnY, (int)spawnZ);
        ChunkPos spawnChunk = new ChunkPos(spawnPos);
        serverLevel.getChunkSource().addRegionTicket(TicketType.PORTAL, spawnChunk, 2, spawnPos);

        MultiBlockMeteorEntity meteor = new MultiBlockMeteorEntity(RegisterEntity.MULTI_BLOCK_METEOR.get(), serverLevel);
        meteor.setMeteorRadius(radius);
        meteor.moveTo(spawnX, spawnY, spawnZ, yaw, pitch);
        meteor.setMeteorAngles(pitch, yaw, speed);

        serverLevel.addFreshEntity(meteor);

        if (DEBUG_MODE) {
            sendDebugInfo(serverLevel, "精准定向投放", spawnX, spawnY, spawnZ, targetPos.getX(), targetPos.getY(), targetPos.getZ(), radius, pitch, yaw, speed, wasAngleAdjusted);
        }

    }

    /**
     * Builds one multi-line colored chat message. The arguments fill the placeholders in order:
     * radius, speed, yaw, pitch, then the steepening note when adjusted is true.
     */
    private static void sendDebugInfo(ServerLevel level, String triggerType, double sx, double sy, double sz, double tx, double ty, double tz, int radius, float pitch, float yaw, double speed, boolean adjusted) {
        String log = String.format(
                "§b[METEOR-DEBUG] §a类型: §e%s\n" +
                        "§7-> §6生成坐标(Spawn): §f[X:%.2f, Y:%.2f, Z:%.2f]\n" +
                        "§7-> §d目标目标(Target): §f[X:%.2f, Y:%.2f, Z:%.2f]\n" +
                        "§7-> §e体型半径(Radius): §b%d 格 §7| §e移速(Speed): §b%.2f\n" +
                        "§7-> §a偏航角(Yaw): §f%.2f° §7| §a俯仰角(Pitch): §f%.2f° %s",
                triggerType, sx, sy, sz, tx, ty, tz, radius, speed, yaw, pitch, adjusted ? "§c(已进行超距拉陡校正)" : ""
        );
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(log), false);
    }

    /**
     * Delegates to planDailyMeteorShower, so it has the same once-per-day guard and the same coin
     * flip between shower and comet.
     */
    public static void startMeteorShower(ServerLevel serverLevel, ChunkPos centerChunk, int count, int maxRadius) {
        planDailyMeteorShower(serverLevel, centerChunk, count, maxRadius);
    }

    /**
     * Always returns false; no cooldown is tracked.
     */
    public static boolean isOnCooldown(ServerLevel level) { return false; }

    // 查询当前激活的灾难状态
    public static DisasterType getActiveDisasterType() {
        return activeDisasterType;
    }
}
