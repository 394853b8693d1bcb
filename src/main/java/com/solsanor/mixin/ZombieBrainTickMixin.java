/*
 * Ticks zombies' brains from the mob's server AI step, so behaviors added to a zombie brain
 * actually run. The hook sits on Mob and acts only when the instance is a Zombie on a server
 * level.
 */
package com.solsanor.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.monster.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Vanilla zombies never tick their brain; this ticks it on their server AI step.
 */
@Mixin(Mob.class)
public abstract class ZombieBrainTickMixin {
    /**
     * At HEAD, the brain ticks before the rest of the zombie's server AI step.
     */
    @SuppressWarnings("unchecked")
    @Inject(method = "customServerAiStep", at = @At("HEAD"))
    private void solsanor$tickBrain(CallbackInfo ci) {
        // The brain is cast to its zombie type so it can be ticked with the zombie itself;
        // client-side levels are skipped.
        if ((Object) this instanceof Zombie zombie && zombie.level() instanceof ServerLevel level)
            ((Brain<Zombie>) zombie.getBrain()).tick(level, zombie);
    }
}
