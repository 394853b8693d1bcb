/*
 * Throws an ender pearl held in either hand at the mob's attack target, then keeps the run alive
 * while the pearl is in flight. Starting needs the attack-target memory, a spent cooldown in the
 * mob's persistent data, and a live, visible target at least 5 blocks away. The mob must also be
 * out of water. Start aims by pitch and yaw from the mob's eye to the target's eye, spawns the
 * pearl, removes one from the held stack and sets a cooldown of 100. The run ends when the pearl
 * entity is gone or the 100-tick duration given to the superclass runs out.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Ender pearl usage behavior
 */
public class UsePearlsBehavior extends Behavior<Mob> {

    private static final String KEY_PEARL_CD = ModUtils.KeyWraps("pearl_cooldown");
    /**
     * Held on the behavior instance; canStillUse watches it so the run lasts as long as the pearl
     * flies.
     */
    private ThrownEnderpearl currentPearl;

    public UsePearlsBehavior() {
        super(Map.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), 100);
    }

    private int getCooldown(Mob mob) {
        return mob.getPersistentData().getInt(KEY_PEARL_CD);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().putInt(KEY_PEARL_CD, val);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // The cooldown only counts down on start checks, one per rejected check.
        int cd = getCooldown(mob);
        if (cd > 0) {
            setCooldown(mob, cd - 1);
            return false;
        }

        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive() || mob.isUnderWater())
            return false;

        if (!mob.getSensing().hasLineOfSight(target))
            return false;

        // Only throw when the target is at least 5 blocks away
        if (mob.distanceToSqr(target) < 25.0)
            return false;

        // Check if holding ender pearls in main hand or offhand
        return mob.getMainHandItem().is(Items.ENDER_PEARL) || mob.getOffhandItem().is(Items.ENDER_PEARL);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        return currentPearl != null && currentPearl.isAlive();
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getTarget();
        // With no target nothing is thrown and no cooldown is set, and canStillUse ends the run on
        // the null pearl.
        if (target == null)
            return;

        // Find where the pearl is
        EquipmentSlot slot = mob.getMainHandItem().is(Items.ENDER_PEARL) ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        ItemStack stack = mob.getItemBySlot(slot);

        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.ENDER_PEARL_THROW, SoundSource.HOSTILE,
                1.0f, 0.4f / (mob.getRandom().nextFloat() * 0.4f + 0.8f)); // NOSONAR

        // Create thrown pearl
        currentPearl = new ThrownEnderpearl(level, mob);
        currentPearl.setPos(mob.getEyePosition(1.0F).x, mob.getEyePosition(1.0F).y, mob.getEyePosition(1.0F).z);
        // The thrown entity displays the held stack's item.
        currentPearl.setItem(stack);

        // Calculate trajectory
        Vec3 eye = mob.getEyePosition(1.0F);
        double dx = target.getX() - eye.x;
        double dy = target.getEyePosition(1.0F).y - eye.y;
        double dz = target.getZ() - eye.z;
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        // Flipping the sign of atan2(dy, horizontal) makes the pitch negative, meaning upward,
        // when the target's eye is above the mob's.
        float pitch = Mth.wrapDegrees((float) (-(Mth.atan2(dy, horizontalDist) * Mth.RAD_TO_DEG)));
        // The atan2 angle is measured from +X; subtracting 90 turns it into yaw, where 0 faces +Z.
        float yaw = Mth.wrapDegrees((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);

        // Negative pitch aims up. Subtracting dy raises the aim by one degree per block the
        // target's eye sits higher, on top of a fixed 3 degrees.
        currentPearl.shootFromRotation(mob, pitch - 3.0F - (float) dy, yaw, 0.0F, 1.5F, 3.0F);

        level.addFreshEntity(currentPearl);

        // Pearl is a consumable!
        stack.shrink(1);

        // Set at the throw, so the cooldown runs regardless of where or whether the pearl lands.
        setCooldown(mob, 100);// 100 ticks CD
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        // Only the reference is dropped, so a pearl still flying when the duration ends keeps
        // flying.
        currentPearl = null;
    }
}
