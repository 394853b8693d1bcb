// Stand-in for Minecraft 1.21.1: the foods of the stand-in's items.
package net.minecraft.world.food;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class Foods {
    public static final FoodProperties BREAD = new FoodProperties(5, 6.0F, false, 1.6F, List.of());
    public static final FoodProperties GOLDEN_APPLE = new FoodProperties(4, 9.6F, true, 1.6F, List.of(
            new FoodProperties.PossibleEffect(() -> new MobEffectInstance(MobEffects.REGENERATION, 100, 1), 1.0F),
            new FoodProperties.PossibleEffect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 2400, 0), 1.0F)));
    public static final FoodProperties ENCHANTED_GOLDEN_APPLE = new FoodProperties(4, 9.6F, true, 1.6F, List.of(
            new FoodProperties.PossibleEffect(() -> new MobEffectInstance(MobEffects.REGENERATION, 400, 1), 1.0F),
            new FoodProperties.PossibleEffect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 6000, 0), 1.0F),
            new FoodProperties.PossibleEffect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0), 1.0F),
            new FoodProperties.PossibleEffect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 2400, 3), 1.0F)));
    /**
     * No effects here; Minecraft's rotten flesh gives Hunger for 600 ticks with a 0.8 chance.
     */
    public static final FoodProperties ROTTEN_FLESH = new FoodProperties(4, 0.8F, false, 1.6F, List.of());
}
