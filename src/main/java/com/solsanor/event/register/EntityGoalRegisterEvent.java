package com.solsanor.event.register;

import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.Event;

/**
 * Posted when a mob has registered its goals.
 */
public class EntityGoalRegisterEvent extends Event {
    private final Mob entity;

    public EntityGoalRegisterEvent(Mob entity) {
        this.entity = entity;
    }

    public Mob getEntity() {
        return entity;
    }
}
