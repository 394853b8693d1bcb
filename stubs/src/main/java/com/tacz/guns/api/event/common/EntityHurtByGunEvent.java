// Stand-in for TaCZ: posted on the game bus when a gun's bullet is about to hurt an entity; cancelling it spares the entity.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class EntityHurtByGunEvent extends Event {
    private final Entity hurtEntity;
    private final LivingEntity attacker;

    protected EntityHurtByGunEvent(Entity hurtEntity, LivingEntity attacker) {
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
    }

    public Entity getHurtEntity() {
        return hurtEntity;
    }

    public LivingEntity getAttacker() {
        return attacker;
    }

    public static class Pre extends EntityHurtByGunEvent implements ICancellableEvent {
        public Pre(Entity hurtEntity, LivingEntity attacker) {
            super(hurtEntity, attacker);
        }
    }
}
