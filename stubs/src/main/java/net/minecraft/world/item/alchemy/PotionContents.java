// Stand-in for Minecraft 1.21.1: the potion data component of a potion item.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Holder<Potion> potion) {
    public Iterable<MobEffectInstance> getAllEffects() {
        return potion.value().getEffects();
    }
}
