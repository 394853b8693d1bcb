// Stand-in for Minecraft 1.21.1: runs goals by priority; a goal holds its flags until a higher-priority goal
// wanting one of them replaces it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    /**
     * WrappedGoal here lacks Minecraft's equality by goal, so adding the same goal twice keeps two
     * entries.
     */
    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals))
            if (wrapped.getGoal() == goal) {
                wrapped.stop();
                availableGoals.remove(wrapped);
                wrapped.getFlags().forEach(flag -> lockedFlags.remove(flag, wrapped));
            }
    }

    /**
     * Minecraft also stops, and keeps from starting, goals whose flags are disabled; this stub has
     * no disabled flags.
     */
    public void tick() {
        for (WrappedGoal wrapped : availableGoals)
            if (wrapped.isRunning() && (!wrapped.canContinueToUse() || wrapped.getFlags().stream().anyMatch(f -> lockedFlags.get(f) != wrapped))) {
                wrapped.stop();
                wrapped.getFlags().forEach(flag -> lockedFlags.remove(flag, wrapped));
            }
        for (WrappedGoal wrapped : availableGoals)
            if (!wrapped.isRunning() && wrapped.getFlags().stream().allMatch(f -> lockedFlags.get(f) == null || lockedFlags.get(f).canBeReplacedBy(wrapped))
                    && wrapped.canUse()) {
                for (Goal.Flag flag : wrapped.getFlags()) {
                    WrappedGoal old = lockedFlags.put(flag, wrapped);
                    if (old != null)
                        old.stop();
                }
                wrapped.start();
            }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal wrapped : availableGoals)
            if (wrapped.isRunning() && (tickAll || wrapped.requiresUpdateEveryTick()))
                wrapped.tick();
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }
}
