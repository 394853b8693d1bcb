package com.solsanor.level.register.entity.item.entity;

import com.solsanor.level.register.RegisterEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;

/**
 * Lit TNT thrown by a mob: it flies from the thrower's eyes by its motion, falls, and explodes
 * when its fuse runs out.
 */
public class ThrownTNTEntity extends PrimedTnt {
    public ThrownTNTEntity(EntityType<? extends ThrownTNTEntity> type, Level level) {
        super(type, level);
    }

    public ThrownTNTEntity(Level level, LivingEntity thrower, int fuse) {
        this(RegisterEntity.THROWN_TNT.get(), level);
        setPos(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ());
        setFuse(fuse);
    }
}
