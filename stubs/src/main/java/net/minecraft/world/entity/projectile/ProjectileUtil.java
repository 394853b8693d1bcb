// Stand-in for Minecraft 1.21.1: projectile helpers (the hit on a move, a mob's arrow).
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    /** Walks the entity's motion in small steps: the first solid block or hittable entity met, else a miss at the end. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> canHit) {
        Vec3 from = projectile.position(), move = projectile.getDeltaMovement(), before = from;
        int steps = Math.max(1, (int) Math.ceil(move.length() / 0.1));
        for (int i = 1; i <= steps; i++) {
            Vec3 at = from.add(move.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at);
            if (projectile.level().getBlockState(pos).blocksMotion())
                return new BlockHitResult(before, net.minecraft.core.Direction.UP, pos, false);
            for (Entity e : projectile.level().getEntities(projectile, projectile.getBoundingBox().move(at.subtract(from)).inflate(0.3), canHit))
                return new EntityHitResult(e, at);
            before = at;
        }
        return BlockHitResult.miss(from.add(move), net.minecraft.core.Direction.UP, BlockPos.containing(from.add(move)));
    }

    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack ammo, float velocity, ItemStack weapon) {
        if (weapon == null || weapon.isEmpty())
            throw new IllegalArgumentException("Invalid weapon firing an arrow");
        // Every ammo becomes a plain Arrow here; the game makes spectral arrows from spectral
        // ammo.
        Arrow arrow = new Arrow(shooter.level(), shooter, ammo.is(Items.ARROW) || ammo.isEmpty() ? new ItemStack(Items.ARROW) : ammo.copyWithCount(1), weapon);
        // The game sets a mob arrow's damage from velocity and difficulty with some randomness,
        // not this flat bonus.
        arrow.setBaseDamage(arrow.getBaseDamage() + velocity * 0.5);
        return arrow;
    }
}
