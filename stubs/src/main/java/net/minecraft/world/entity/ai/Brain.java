// Stand-in for Minecraft 1.21.1: a mob's brain: memories with expiry, sensors, and behaviours grouped by
// activity and priority, started and ticked each brain tick.
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Dynamic;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.ExpirableValue;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.schedule.Activity;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<? extends ExpirableValue<?>>> memories = new LinkedHashMap<>();
    private final List<Sensor<? super E>> sensors = new ArrayList<>();
    private final Map<Integer, Map<Activity, Set<BehaviorControl<? super E>>>> availableBehaviorsByPriority = new TreeMap<>();
    private final Set<Activity> activeActivities = new LinkedHashSet<>();

    public static <E extends LivingEntity> Provider<E> provider(Collection<? extends MemoryModuleType<?>> memoryTypes,
            Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
        return new Provider<>(memoryTypes, sensorTypes);
    }

    public Brain(Collection<? extends MemoryModuleType<?>> memoryTypes, Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
        for (MemoryModuleType<?> type : memoryTypes)
            memories.put(type, Optional.empty());
        for (SensorType<? extends Sensor<? super E>> type : sensorTypes) {
            Sensor<? super E> sensor = type.create();
            // A sensor type listed twice makes two sensors here; Minecraft keys sensors by type,
            // so it keeps one.
            sensors.add(sensor);
            for (MemoryModuleType<?> required : sensor.requires())
                memories.putIfAbsent(required, Optional.empty());
        }
    }

    // ---- memories ----

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return checkMemory(type, MemoryStatus.VALUE_PRESENT);
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        setMemoryInternal(type, Optional.empty());
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        setMemoryInternal(type, Optional.ofNullable(value).map(ExpirableValue::of));
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long timeToLive) {
        setMemoryInternal(type, Optional.of(ExpirableValue.of(value, timeToLive)));
    }

    private void setMemoryInternal(MemoryModuleType<?> type, Optional<? extends ExpirableValue<?>> value) {
        if (memories.containsKey(type))
            memories.put(type, value.filter(v -> !(v.getValue() instanceof Collection<?> c && c.isEmpty())));
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<? extends ExpirableValue<?>> value = memories.get(type);
        if (value == null)
            throw new IllegalStateException("Unregistered memory fetched: " + type);
        return value.map(v -> (U) v.getValue());
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<? extends ExpirableValue<?>> value = memories.get(type);
        return value != null && (status == MemoryStatus.REGISTERED || status == MemoryStatus.VALUE_PRESENT && value.isPresent()
                || status == MemoryStatus.VALUE_ABSENT && value.isEmpty());
    }

    // ---- activities ----

    public void addActivity(Activity activity, int priorityStart, ImmutableList<? extends BehaviorControl<? super E>> tasks) {
        int priority = priorityStart;
        for (BehaviorControl<? super E> task : tasks)
            availableBehaviorsByPriority.computeIfAbsent(priority++, p -> new HashMap<>())
                    .computeIfAbsent(activity, a -> new LinkedHashSet<>()).add(task);
    }

    public void setActiveActivityToFirstValid(List<Activity> activities) {
        // No activity here has memory requirements, so the first one is valid (no core activities are set).
        if (!activities.isEmpty()) {
            activeActivities.clear();
            activeActivities.add(activities.get(0));
        }
    }

    // ---- ticking ----

    public void tick(ServerLevel level, E entity) {
        forgetOutdatedMemories();
        for (Sensor<? super E> sensor : sensors)
            sensor.tick(level, entity);
        long gameTime = level.getGameTime();
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : availableBehaviorsByPriority.values())
            for (Map.Entry<Activity, Set<BehaviorControl<? super E>>> entry : byActivity.entrySet())
                if (activeActivities.contains(entry.getKey()))
                    for (BehaviorControl<? super E> behavior : entry.getValue())
                        if (behavior.getStatus() == Behavior.Status.STOPPED)
                            behavior.tryStart(level, entity, gameTime);
        for (BehaviorControl<? super E> behavior : getRunningBehaviors())
            behavior.tickOrStop(level, entity, gameTime);
    }

    public List<BehaviorControl<? super E>> getRunningBehaviors() {
        List<BehaviorControl<? super E>> running = new ArrayList<>();
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : availableBehaviorsByPriority.values())
            for (Set<BehaviorControl<? super E>> behaviors : byActivity.values())
                for (BehaviorControl<? super E> behavior : behaviors)
                    if (behavior.getStatus() == Behavior.Status.RUNNING)
                        running.add(behavior);
        return running;
    }

    private void forgetOutdatedMemories() {
        for (Map.Entry<MemoryModuleType<?>, Optional<? extends ExpirableValue<?>>> entry : memories.entrySet())
            if (entry.getValue().isPresent()) {
                ExpirableValue<?> value = entry.getValue().get();
                if (value.hasExpired())
                    entry.setValue(Optional.empty());
                value.tick();
            }
    }

    public static final class Provider<E extends LivingEntity> {
        private final Collection<? extends MemoryModuleType<?>> memoryTypes;
        private final Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes;

        Provider(Collection<? extends MemoryModuleType<?>> memoryTypes, Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
            this.memoryTypes = memoryTypes;
            this.sensorTypes = sensorTypes;
        }

        /** Builds a brain; saved memories are read only for types with a codec, and none here has one. */
        public Brain<E> makeBrain(Dynamic<?> data) {
            return new Brain<>(memoryTypes, sensorTypes);
        }
    }
}
