/*
 * Replaces the brain construction of every Mob. Pre receives the entity's own provider and may
 * return another, the brain is built from that provider with the saved brain data, and Post is
 * posted with the finished brain. The finished brain is returned in place of the vanilla result,
 * and other living entities keep the vanilla path.
 */
package com.solsanor.mixin;

import com.mojang.serialization.Dynamic;
import com.solsanor.event.register.BrainInitEvent;
import com.solsanor.utils.type.EventPase;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.neoforged.neoforge.common.NeoForge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Builds a mob's brain between BrainInitEvent Pre (which may swap the provider) and Post.
 */
@Mixin(LivingEntity.class)
public abstract class BrainInitMixin {
    /**
     * Gives access to the entity's own brain provider, used as the default that Pre may replace.
     */
    @Shadow
    protected abstract Brain.Provider<?> brainProvider();

    /**
     * Cancellable at HEAD: setting the return value skips the vanilla method body for mobs.
     */
    @SuppressWarnings("unchecked")
    @Inject(method = "makeBrain", at = @At("HEAD"), cancellable = true)
    private void solsanor$makeBrain(Dynamic<?> dynamic, CallbackInfoReturnable<Brain<?>> cir) {
        if (!((Object) this instanceof Mob mob)) return;
        BrainInitEvent<Mob> pre = NeoForge.EVENT_BUS.post(new BrainInitEvent<>(mob, EventPase.Pre, (Brain.Provider<Mob>) brainProvider(), null));
        // The provider read back from Pre is used, so a provider swapped by a listener takes
        // effect here.
        Brain<Mob> brain = pre.getBrainProvider().makeBrain(dynamic);
        // Post sees the same provider that built the brain, so listeners can add behaviors to it.
        NeoForge.EVENT_BUS.post(new BrainInitEvent<>(mob, EventPase.Post, pre.getBrainProvider(), brain));
        cir.setReturnValue(brain);
    }
}
