// Stand-in for Minecraft 1.21.1: an arrow, which may carry effects for what it hits.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    private final List<MobEffectInstance> effects = new ArrayList<>();

    /**
     * Ignores the weapon and the stack's potion effects, which the game's arrow takes on.
     */
    public Arrow(Level level, LivingEntity owner, ItemStack pickupItem, ItemStack weapon) {
        super(EntityType.ARROW, level, owner, pickupItem);
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(effect);
    }

    @Override
    protected void doPostHurtEffects(LivingEntity target) {
        for (MobEffectInstance effect : effects)
            target.addEffect(new MobEffectInstance(effect), getOwner());
    }
}
