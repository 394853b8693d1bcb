/*
 * Wraps a global switch and a goal-adding callback as a zombie behavior that owns no equipment.
 * Whether it applies depends only on the supplier, not on the zombie. Goals are added through the
 * callback and removed by matching the given goal class, and the same class check keeps repeated
 * injections from stacking.
 */
package com.solsanor.event.helper.goalfactory;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;

public class SimpleGoalFactory implements GoalFactory {
    private final String behaviorName;
    private final Supplier<Boolean> condition;
    private final BiConsumer<GoalSelector, Zombie> goalInjector;
    private final Class<?> goalClassToRem;

    public SimpleGoalFactory(String behaviorName, Supplier<Boolean> condition, Class<?> goalClassToRem, BiConsumer<GoalSelector, Zombie> goalInjector) {
        this.behaviorName = behaviorName;
        this.condition = condition;
        this.goalClassToRem = goalClassToRem;
        this.goalInjector = goalInjector;
    }

    @Override
    public String getBehaviorName() {
        return behaviorName;
    }

    @Override
    public boolean shouldApply(Zombie zombie) {
        // The zombie argument is ignored, so every zombie gets the same answer for a given
        // supplier state.
        return condition.get();
    }

    @Override
    public void setupEquipment(Zombie zombie) {
        // SimpleGoalFactory 默认不带有装备代管逻辑
    }

    @Override
    public void injectGoal(GoalSelector goalSelector, Zombie zombie) {
        // Without a class to match there is no duplicate check, so each call runs the injector
        // again.
        if (goalClassToRem == null) {
            goalInjector.accept(goalSelector, zombie);
            return;
        }

        boolean alreadyHas = goalSelector.getAvailableGoals().stream()
                .anyMatch(wg -> goalClassToRem.isInstance(wg.getGoal()));

        if (!alreadyHas) {
            goalInjector.accept(goalSelector, zombie);
        }
    }

    @Override
    public void removeGoal(GoalSelector goalSelector, Zombie zombie) {
        if (goalClassToRem != null) {
            // Matches are gathered into a list first, so the goal set is not changed while it is
            // being streamed.
            List<Goal> toRemove = goalSelector.getAvailableGoals().stream()
                    .map(WrappedGoal::getGoal)
                    .filter(goalClassToRem::isInstance)
                    .toList();
            toRemove.forEach(goalSelector::removeGoal);
        }
        // Runs even when no class was given, and only after the goals are gone.
        onRemove(zombie);
    }

    @Override
    public void onRemove(Zombie zombie) {
        // 默认不做额外的清理
    }

    @Override
    public void packEquipment(Zombie zombie) {
        // 默认不代管装备，什么都不做
    }

    @Override
    public boolean unpackEquipment(Zombie zombie) {
        // 默认不代管装备，什么都不做
        return false;
    }
}
