// Stand-in for Minecraft 1.21.1: behaviour helpers.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;

public class BehaviorUtils {
    /** Within the held bow's (15) or crossbow's (8) range less the cooldown, else within melee reach. */
    public static boolean isWithinAttackRange(Mob mob, LivingEntity target, int cooldown) {
        Item item = mob.getMainHandItem().getItem();
        int range = item instanceof BowItem ? 15 : item instanceof CrossbowItem ? 8 : -1;
        if (range > 0)
            return mob.distanceToSqr(target) < (double) (range - cooldown) * (range - cooldown);
        return mob.isWithinMeleeAttackRange(target);
    }
}
