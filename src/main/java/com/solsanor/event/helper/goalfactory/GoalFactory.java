package com.solsanor.event.helper.goalfactory;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.monster.Zombie;

/**
 * One zombie behaviour that can be granted or taken away: whether it applies, the equipment it
 * hands out (and stashes while the behaviour is off), and the goal it injects.
 */
public interface GoalFactory {
    String getBehaviorName();

    boolean shouldApply(Zombie zombie);

    void setupEquipment(Zombie zombie);

    void injectGoal(GoalSelector goalSelector, Zombie zombie);

    void removeGoal(GoalSelector goalSelector, Zombie zombie);

    void onRemove(Zombie zombie);

    void packEquipment(Zombie zombie);

    boolean unpackEquipment(Zombie zombie);
}
