/*
 * A brain behavior that lets a mob use TNT against an attack target within range. It starts when
 * the mob holds or carries TNT, its cooldown has passed and either the target stands high above in
 * view, or a wall is in front and no path reaches the target. start spends one TNT and either
 * throws a lit ThrownTNTEntity toward a high target or drops a primed TNT at the mob's feet. The
 * run then lasts while that TNT entity is alive, each tick steering the mob 8 blocks away from it.
 * The cooldown is kept in the mob's persistent data, while the live TNT is a field of the behavior
 * instance.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.entity.FlyingEntity;
import com.solsanor.level.register.entity.item.entity.ThrownTNTEntity;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * 放置并引爆 TNT —— 被墙挡住且目标走不到时，在墙脚点燃一颗 TNT 然后后撤；目标站在高处时，把点燃的 TNT 扔过去。
 * One TNT is used per run (hands, head, then the virtual inventory), and the next run waits
 * cooldownSeconds.
 */
public class PlaceUseTntBehavior extends Behavior<Mob> {
    /**
     * Game time before which this mob may not start another run.
     */
    private static final String KEY_NEXT_USE = ModUtils.KeyWraps("place_tnt_next_use");
    /**
     * Squared, so it can be compared directly with distanceToSqr.
     */
    private final float rangeSqr;
    private final int cooldownTicks;
    /**
     * The TNT entity of the current run; it is null between runs and whenever start did not spend
     * a TNT.
     */
    private PrimedTnt placed;

    public PlaceUseTntBehavior(float range, int cooldownSeconds) {
        super(Map.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), 120);
        this.rangeSqr = range * range;
        this.cooldownTicks = cooldownSeconds * 20;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // Riding in general, including on a FlyingEntity, being still on cooldown, being out of
        // range or having no TNT each prevent a start.
        if (target == null || !target.isAlive() || mob.isPassenger() || mob.getVehicle() instanceof FlyingEntity
                || level.getGameTime() < mob.getPersistentData().getLong(KEY_NEXT_USE)
                || mob.distanceToSqr(target) > rangeSqr || !hasTnt(mob)) return false;
        // The wall branch needs both an obstacle in front and no path that reaches the target, so
        // an open way around the wall stops the mob from using TNT.
        return isHighAbove(mob, target) || (BlockBreakHelper.findFrontObstacle(level, mob, 1, 2) != null && !canReach(mob, target));
    }

    private boolean isHighAbove(Mob mob, LivingEntity target) {
        // 16.0 is 4 squared: the target must be more than 2 blocks higher, more than 4 blocks away
        // and in line of sight.
        return target.getY() - mob.getY() > 2.0 && mob.distanceToSqr(target) > 16.0 && mob.getSensing().hasLineOfSight(target);
    }

    private boolean canReach(Mob mob, LivingEntity target) {
        // This asks for a path ending within 1 block of the target; canReach says whether its end
        // gets there.
        Path path = mob.getNavigation().createPath(target, 1);
        return path != null && path.canReach();
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // Checked before each tick, so tick only ever runs with a live placed entity; a null
        // placed ends the run at once.
        return placed != null && placed.isAlive();
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // When no TNT could be spent, placed stays null and the run ends without setting a
        // cooldown.
        if (target == null || !consumeTnt(mob)) return;
        // The cooldown counts from this tick; for example 10 seconds gives 200 ticks.
        mob.getPersistentData().putLong(KEY_NEXT_USE, gameTime + cooldownTicks);
        mob.swing(InteractionHand.MAIN_HAND);
        mob.playSound(SoundEvents.TNT_PRIMED, 1.0F, 1.0F);
        if (isHighAbove(mob, target)) {
            // Thrown in an arc that lands near the target's feet after about 25 ticks.
            placed = new ThrownTNTEntity(level, mob, 60);
            double dx = target.getX() - mob.getX(), dz = target.getZ() - mob.getZ();
            // Horizontal speed is the offset divided by 22, so 22 blocks away gives 1 block per
            // tick; vertical speed adds 0.03 per block of height, so 5 blocks up gives 0.65.
            placed.setDeltaMovement(dx / 22.0, 0.5 + (target.getY() - mob.getY()) * 0.03, dz / 22.0);
            level.addFreshEntity(placed);
            return;
        }
        // Lit at the foot of the wall the mob faces, then the mob backs off until it blows.
        Vec3 look = mob.getLookAngle();
        // The TNT appears 0.3 blocks ahead of the mob, at its foot level, and is owned by the mob.
        placed = new PrimedTnt(level, mob.getX() + look.x * 0.3, mob.getY(), mob.getZ() + look.z * 0.3, mob);
        placed.setDeltaMovement(Vec3.ZERO);
        // The 80-tick fuse is 4 seconds.
        placed.setFuse(80);
        level.addFreshEntity(placed);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        // This is the horizontal offset from the TNT to the mob.
        Vec3 away = mob.position().subtract(placed.position()).multiply(1, 0, 1);
        // When the mob stands almost exactly on the TNT, the offset has no direction, so it backs
        // off opposite to where it looks.
        if (away.lengthSqr() < 1.0E-4) away = mob.getLookAngle().scale(-1);
        Vec3 to = mob.position().add(away.normalize().scale(8.0));
        // A new escape path is requested only when the last one has finished.
        if (mob.getNavigation().isDone()) mob.getNavigation().moveTo(to.x, to.y, to.z, 1.3);
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        // Clearing the field means the next run starts without the old TNT.
        placed = null;
    }

    private boolean hasTnt(Mob mob) {
        // Hands and head are checked before the virtual inventory, matching the order consumeTnt
        // spends in.
        if (mob.isHolding(Items.TNT) || mob.getItemBySlot(EquipmentSlot.HEAD).is(Items.TNT)) return true;
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        return inv != null && inv.hasItem(Items.TNT, 1);
    }

    private boolean consumeTnt(Mob mob) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD}) {
            ItemStack stack = mob.getItemBySlot(slot);
            if (stack.is(Items.TNT)) {
                stack.shrink(1);
                // A stack shrunk to nothing is replaced by the empty stack in its slot.
                if (stack.isEmpty()) mob.setItemSlot(slot, ItemStack.EMPTY);
                return true;
            }
        }
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        // A positive count removed from the virtual inventory counts as spending one TNT.
        return inv != null && inv.removeItem(Items.TNT, 1) > 0;
    }
}
