package com.solsanor.event.helper.spawer;

import com.solsanor.utils.IMobSizeMutable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Helper class for spawning large mobs.
 * The size is set through the IMobSizeMutable custom scale, and attributes are adjusted to match.
 */
public class GiantMobSpawnerHelper {

    /**
     * Spawns a mob with a custom scale set through IMobSizeMutable.
     * 
     * @param world The server level
     * @param type The entity type to spawn
     * @param pos The spawn position
     * @param scale The size multiplier (e.g., 2.0 for double size)
     * @param spawnType The spawn type
     * @return The spawned entity, or null if spawn failed
     */
    public static Mob spawnGiantMob(
            ServerLevel world,
            EntityType<?> type,
            BlockPos pos,
            float scale,
            MobSpawnType spawnType
    ) {
        // Create entity
        Entity entity = type.create(world);
        // Only a Mob is placed, scaled and added. A created non-Mob entity is discarded, and a
        // null from create falls through to the null return.
        if (entity instanceof Mob mob) {
            // Centres the mob on the block by adding 0.5 on X and Z, with a random yaw and zero
            // pitch.
            mob.moveTo(
                pos.getX() + 0.5,
                pos.getY(),
                pos.getZ() + 0.5,
                world.random.nextFloat() * 360.0f,
                0.0f
            );

            // Set the custom scale via the mixin-added interface
            if (mob instanceof IMobSizeMutable sizeMutable) {
                // The scale is set before finalizeSpawn, the attribute changes and the mob joining
                // the world.
                sizeMutable.solsanor$setCustomScale(scale);
            }

            // Add tags
            mob.addTag("spawner_system_generated");
            mob.addTag("giant_mob_generated");
            mob.addTag("prevent_replacement");

            // Finalize and add to world
            mob.finalizeSpawn(world, world.getCurrentDifficultyAt(pos), spawnType, null);
            // Adjust attributes based on scale for balance, after finalizeSpawn may have set them
            adjustAttributesForSize(mob, scale);
            // finalizeSpawn runs before the mob is added, so its spawn setup is already done when
            // it enters the world.
            world.addFreshEntityWithPassengers(mob);

            // Safety check
            if (mob.isAlive() && !mob.isRemoved()) {
                // Null is returned whenever the mob is not alive in the world after adding, even
                // though it was created.
                return mob;
            }
        } else if (entity != null) {
            entity.discard();
        }

        return null;
    }

    /**
     * Only scales above 1 change anything, and each attribute the mob type lacks is skipped.
     * Health grows by sqrt(scale): at scale 4 the factor is 2.
     */
    private static void adjustAttributesForSize(Mob mob, float scale) {
        if (scale <= 1.0f) return;

        // The square root curve grows slower than linear scaling at large scales
        double curveFactor = Math.sqrt(scale);

        // Adjust max health
        AttributeInstance maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            double originalValue = maxHealth.getBaseValue();
            // Base 20 at scale 4 becomes 40. Any result above 2000 is cut to 2000.
            double targetHealth = originalValue * curveFactor;
            // Cap total health at 2000 HP
            if (targetHealth > 2000.0) targetHealth = 2000.0;

            maxHealth.setBaseValue(targetHealth);
            // Refills health so the mob starts at its new maximum instead of its old current
            // health.
            mob.setHealth(mob.getMaxHealth());
        }

        // Adjust Attack Damage (scaled by the square root curve)
        AttributeInstance attackDamage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            double originalDamage = attackDamage.getBaseValue();
            // Only the amount added grows with the curve. Base 3 at scale 4 gets a bonus of 3, for
            // 6 in total. The bonus never exceeds 50.
            double bonusDamage = originalDamage * (curveFactor - 1.0);
            // Cap damage addition
            if (bonusDamage > 50.0) bonusDamage = 50.0;
            attackDamage.setBaseValue(originalDamage + bonusDamage);
        }

        // Adjust Knockback Resistance
        AttributeInstance knockbackRes = mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (knockbackRes != null) {
            // Add 0.2 resistance per unit of scale above 1, capped at 1.0
            double bonus = (scale - 1.0f) * 0.2;
            // Scale 3 adds 0.4. The sum is clamped to 1.0.
            knockbackRes.setBaseValue(Math.min(1.0, knockbackRes.getBaseValue() + bonus));
        }

        // Adjust Reach
        if (mob.getAttribute(Attributes.ENTITY_INTERACTION_RANGE) != null) {
             AttributeInstance entityReach = mob.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
             if (entityReach != null) {
                 // Cap the reach bonus at 12 blocks
                 double reachBonus = Math.min(12.0, scale * 0.8);
                 // The bonus is added, not multiplied. Scale 5 adds 4 blocks, and from scale 15 on
                 // it stays at 12.
                 entityReach.setBaseValue(entityReach.getBaseValue() + reachBonus);
             }
        }
        
        if (mob.getAttribute(Attributes.BLOCK_INTERACTION_RANGE) != null) {
             AttributeInstance blockReach = mob.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
             if (blockReach != null) {
                 // Cap the reach bonus at 12 blocks
                 double reachBonus = Math.min(12.0, scale * 0.8);
                 blockReach.setBaseValue(blockReach.getBaseValue() + reachBonus);
             }
        }
        
        // Adjust Follow Range
        AttributeInstance followRange = mob.getAttribute(Attributes.FOLLOW_RANGE);
        if (followRange != null) {
             // Raise follow range with scale, never lowering it, capped at 64
             double targetFollow = 16.0 + (scale * 3.0);
             // Scale 4 gives a target of 28, and a higher base is kept. The result is clamped to
             // 64, which the target reaches at scale 16.
             followRange.setBaseValue(Math.min(64.0, Math.max(followRange.getBaseValue(), targetFollow)));
        }
    }
}
