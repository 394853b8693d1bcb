// Stand-in for Minecraft 1.21.1: who may be targeted: alive, visible, in range, by the selector, and in sight.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions forNonCombat() {
        return new TargetingConditions(false);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions selector(Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.isAlive() || target.isSpectator() || selector != null && !selector.test(target))
            return false;
        if (attacker == null)
            return true;
        // Minecraft also requires that the attacker can attack the target and its type.
        if (isCombat && attacker.isAlliedTo(target))
            return false;
        // Minecraft first scales the range by the target's visibility, so an invisible target must
        // be closer.
        if (range > 0.0 && attacker.distanceToSqr(target.getX(), target.getY(), target.getZ()) > Math.max(range, 2.0) * Math.max(range, 2.0))
            return false;
        return !checkLineOfSight || !(attacker instanceof Mob mob) || mob.getSensing().hasLineOfSight(target);
    }
}
