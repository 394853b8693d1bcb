// Stand-in for Minecraft 1.21.1: the crossbow; released after its charge time it loads its user's projectile.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.Level;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    public static boolean isCharged(ItemStack stack) {
        return !stack.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY).isEmpty();
    }

    public static int getChargeDuration(ItemStack stack, LivingEntity user) {
        // Fixed here; Minecraft lowers it with Quick Charge.
        return 25;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (72000 - timeLeft >= getChargeDuration(stack, user) && !isCharged(stack)) {
            ItemStack ammo = user.getProjectile(stack);
            // Loads an arrow even without ammo; Minecraft does that only for creative users.
            stack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.of(ammo.isEmpty() ? new ItemStack(Items.ARROW) : ammo.split(1)));
        }
    }
}
