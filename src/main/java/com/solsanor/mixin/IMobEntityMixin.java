package com.solsanor.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Cast a Mob to this interface to reach its own navigation field, whatever getNavigation returns.
 */
@Mixin(Mob.class)
public interface IMobEntityMixin {
    @Accessor("navigation")
    PathNavigation getTrueNavigator();
}
