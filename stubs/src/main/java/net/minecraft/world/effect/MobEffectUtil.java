// Stand-in for Minecraft 1.21.1: helpers over an entity's effects (haste; the stand-in has no conduit power).
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public final class MobEffectUtil {
    public static boolean hasDigSpeed(LivingEntity entity) {
        return entity.hasEffect(MobEffects.DIG_SPEED);
    }

    public static int getDigSpeedAmplification(LivingEntity entity) {
        return hasDigSpeed(entity) ? entity.getEffect(MobEffects.DIG_SPEED).getAmplifier() : 0;
    }
}
