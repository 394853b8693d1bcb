// Stand-in for Minecraft 1.21.1: a thrown splash potion; it breaks where it lands and gives its effects to living
// entities within 4 blocks (instant damage hurts, or heals the undead, at once).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(Level level, LivingEntity owner) {
        super(EntityType.POTION, owner, level);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected void onHit(HitResult hit) {
        PotionContents contents = getItem().get(DataComponents.POTION_CONTENTS);
        if (contents != null)
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0, 2.0, 4.0))) {
                double dist = distanceToSqr(living);
                if (dist >= 16.0)
                    continue;
                double scale = 1.0 - Math.sqrt(dist) / 4.0;
                for (MobEffectInstance effect : contents.getAllEffects()) {
                    // Instant health is not applied at once here as in the game; it goes through
                    // addEffect like a timed effect.
                    if (effect.is(MobEffects.HARM)) {
                        if (living.isInvertedHealAndHarm())
                            living.heal((int) (scale * (4 << effect.getAmplifier()) + 0.5));
                        else
                            living.hurt(damageSources().indirectMagic(this, getOwner()), (int) (scale * (6 << effect.getAmplifier()) + 0.5));
                    } else
                        living.addEffect(new MobEffectInstance(effect.getEffect(), (int) (scale * effect.getDuration() + 0.5), effect.getAmplifier()), getOwner());
                }
            }
        discard();
    }
}
