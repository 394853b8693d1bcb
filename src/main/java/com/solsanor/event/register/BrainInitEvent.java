package com.solsanor.event.register;

import com.solsanor.utils.type.EventPase;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.neoforged.bus.api.Event;

/**
 * Posted twice around a mob's brain creation: Pre may replace the provider the brain is built
 * from, Post carries the built brain.
 */
public class BrainInitEvent<T extends LivingEntity> extends Event {
    private final T entity;
    private final EventPase pase;
    private Brain.Provider<T> brainProvider;
    private final Brain<T> brain;

    public BrainInitEvent(T entity, EventPase pase, Brain.Provider<T> brainProvider, Brain<T> brain) {
        this.entity = entity;
        this.pase = pase;
        this.brainProvider = brainProvider;
        this.brain = brain;
    }

    public T getEntity() {
        return entity;
    }

    public EventPase getPase() {
        return pase;
    }

    public Brain.Provider<T> getBrainProvider() {
        return brainProvider;
    }

    /**
     * Only in Pre; the brain is already built in Post.
     */
    public void setBrainProvider(Brain.Provider<T> brainProvider) {
        if (pase == EventPase.Pre) this.brainProvider = brainProvider;
    }

    /**
     * Null in Pre.
     */
    public Brain<T> getBrain() {
        return brain;
    }
}
