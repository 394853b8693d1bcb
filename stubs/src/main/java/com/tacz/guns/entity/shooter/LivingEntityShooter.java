// Stand-in for TaCZ: the gun operator of a living entity, attached to it. A reload or bolt finishes once its time
// has passed; a shot takes the chambered round (a closed bolt chambers the next one) and its bullet flies straight
// up to 100 blocks, stopped by solid blocks, hurting the first living entity it meets.
package com.tacz.guns.entity.shooter;

import java.util.List;
import java.util.function.Supplier;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.IItemHandler;

public class LivingEntityShooter implements IGunOperator {
    public static final AttachmentType<LivingEntityShooter> TYPE = AttachmentType.builder(holder -> new LivingEntityShooter((LivingEntity) holder)).build();
    /**
     * Fixed for every gun, in wall-clock milliseconds; TaCZ takes the draw time from each gun's
     * data.
     */
    private static final long DRAW_MILLIS = 500;
    /**
     * Fixed at 10 ticks for every gun; TaCZ takes the bolt time from the gun's data.
     */
    private static final int BOLT_TICKS = 10;
    private final LivingEntity shooter;
    private final ShooterDataHolder data = new ShooterDataHolder();
    private final ReloadState reloadState = new ReloadState();

    private LivingEntityShooter(LivingEntity shooter) {
        this.shooter = shooter;
    }

    /** Takes (or with simulate, counts) up to wanted rounds of this ammo from the entity's item handler. */
    public static int takeAmmo(LivingEntity entity, ResourceLocation ammoId, int wanted, boolean simulate) {
        IItemHandler inventory = entity.getCapability(Capabilities.ItemHandler.ENTITY);
        int taken = 0;
        for (int slot = 0; inventory != null && slot < inventory.getSlots() && taken < wanted; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.getItem() instanceof IAmmo ammo && ammoId.equals(ammo.getAmmoId(stack)))
                taken += inventory.extractItem(slot, wanted - taken, simulate).getCount();
        }
        return taken;
    }

    private ItemStack gun() {
        return data.currentGunItem == null ? ItemStack.EMPTY : data.currentGunItem.get();
    }

    private static GunData gunData(IGun gun, ItemStack stack) {
        return gun == null ? null : TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).map(index -> index.getGunData()).orElse(null);
    }

    private long now() {
        return shooter.level().getGameTime();
    }

    private static void chamber(IGun gun, ItemStack stack, GunData gunData) {
        int count = gun.getCurrentAmmoCount(stack);
        if (gunData.getBolt() != Bolt.OPEN_BOLT && !gun.hasBulletInBarrel(stack) && count > 0) {
            gun.setCurrentAmmoCount(stack, count - 1);
            gun.setBulletInBarrel(stack, true);
        }
    }

    /** Finishes a reload or a bolt whose time has passed. */
    private void update() {
        // Runs only when shoot, reload, bolt or the two state getters call it, not each tick as in
        // TaCZ.
        ItemStack stack = gun();
        IGun gun = IGun.getIGunOrNull(stack);
        GunData gunData = gunData(gun, stack);
        if (gunData == null) {
            reloadState.setStateType(ReloadState.StateType.NOT_RELOADING);
            data.isBolting = false;
            return;
        }
        // Empty and tactical reloads take the same getReloadTicks here; TaCZ times the two apart
        // from the gun's data.
        if (reloadState.getStateType().isReloading() && now() - data.reloadTick >= gunData.getReloadTicks()) {
            reloadState.setStateType(ReloadState.StateType.NOT_RELOADING);
            int count = gun.getCurrentAmmoCount(stack);
            int wanted = gunData.getAmmoAmount() - count;
            gun.setCurrentAmmoCount(stack, count + (needCheckAmmo() ? takeAmmo(shooter, gunData.getAmmoId(), wanted, false) : wanted));
            chamber(gun, stack, gunData);
        }
        if (data.isBolting && now() - data.boltTick >= BOLT_TICKS) {
            data.isBolting = false;
            chamber(gun, stack, gunData);
        }
    }

    @Override
    public ShooterDataHolder getDataHolder() {
        return data;
    }

    @Override
    public void draw(Supplier<ItemStack> gunItemSupplier) {
        // drawing another item puts the old gun's reload, bolt and aim down; drawing the same stack again keeps them
        if (gun() != gunItemSupplier.get()) {
            data.isAiming = false;
            data.isBolting = false;
            reloadState.setStateType(ReloadState.StateType.NOT_RELOADING);
        }
        data.currentGunItem = gunItemSupplier;
        data.drawTimestamp = System.currentTimeMillis();
    }

    @Override
    public void aim(boolean isAim) {
        data.isAiming = isAim;
    }

    @Override
    public boolean getSynIsAiming() {
        return data.isAiming;
    }

    @Override
    public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw) {
        update();
        if (data.currentGunItem == null)
            return ShootResult.NOT_DRAW;
        ItemStack stack = gun();
        IGun gun = IGun.getIGunOrNull(stack);
        GunData gunData = gunData(gun, stack);
        if (gunData == null)
            return ShootResult.NOT_GUN;
        if (gun.getFireMode(stack) == FireMode.UNKNOWN)
            return ShootResult.UNKNOWN_FAIL;
        if (System.currentTimeMillis() - data.drawTimestamp < DRAW_MILLIS)
            return ShootResult.IS_DRAWING;
        if (reloadState.getStateType().isReloading())
            return ShootResult.IS_RELOADING;
        if (data.isBolting)
            return ShootResult.IS_BOLTING;
        // Counted in whole game ticks as 1200 / rpm: 600 rpm gives 2, and 450 rpm also gives 2 by
        // integer division (100 ms, where 60000 / 450 is about 133 ms); TaCZ times shots in
        // milliseconds.
        if (now() - data.shootTick < Math.max(1, 1200 / gunData.getRoundsPerMinute()))
            return ShootResult.COOL_DOWN;
        int count = gun.getCurrentAmmoCount(stack);
        if (gunData.getBolt() == Bolt.OPEN_BOLT) {
            if (count <= 0)
                return ShootResult.NO_AMMO;
            gun.setCurrentAmmoCount(stack, count - 1);
        } else {
            if (!gun.hasBulletInBarrel(stack))
                return count > 0 ? ShootResult.NEED_BOLT : ShootResult.NO_AMMO;
            gun.setBulletInBarrel(stack, false);
            if (gunData.getBolt() == Bolt.CLOSED_BOLT)
                chamber(gun, stack, gunData);
        }
        data.shootTick = now();
        LivingEntity hit = trace(Vec3.directionFromRotation(pitch.get(), yaw.get()), 100);
        float damage = gunData.getBulletData().getDamageAmount();
        // Only the Pre event is posted; TaCZ also posts EntityHurtByGunEvent.Post after the hurt,
        // and events for the shot itself.
        if (hit != null && !NeoForge.EVENT_BUS.post(new EntityHurtByGunEvent.Pre(hit, shooter)).isCanceled()) {
            hit.invulnerableTime = 0;
            hit.hurt(damageSource(), damage);
        }
        return ShootResult.SUCCESS;
    }

    private DamageSource damageSource() {
        return shooter instanceof Player player ? shooter.damageSources().playerAttack(player) : shooter.damageSources().mobAttack(shooter);
    }

    /** The first living entity along the line from the shooter's eyes, before any solid block. */
    private LivingEntity trace(Vec3 direction, double range) {
        Vec3 eye = shooter.getEyePosition();
        List<Entity> near = shooter.level().getEntities(shooter, shooter.getBoundingBox().expandTowards(direction.scale(range)).inflate(1),
                e -> e instanceof LivingEntity && e.isAlive() && e != shooter.getVehicle());
        for (double d = 0; d <= range; d += 0.25) {
            Vec3 point = eye.add(direction.scale(d));
            if (shooter.level().getBlockState(BlockPos.containing(point)).blocksMotion())
                return null;
            for (Entity entity : near)
                if (entity.getBoundingBox().contains(point))
                    return (LivingEntity) entity;
        }
        return null;
    }

    @Override
    public void reload() {
        update();
        ItemStack stack = gun();
        IGun gun = IGun.getIGunOrNull(stack);
        GunData gunData = gunData(gun, stack);
        if (gunData == null || reloadState.getStateType().isReloading() || data.isBolting)
            return;
        int count = gun.getCurrentAmmoCount(stack);
        if (count >= gunData.getAmmoAmount() || !gun.hasInventoryAmmo(shooter, stack, needCheckAmmo()))
            return;
        reloadState.setStateType(count == 0 && !gun.hasBulletInBarrel(stack)
                ? ReloadState.StateType.EMPTY_RELOAD_FEEDING : ReloadState.StateType.TACTICAL_RELOAD_FEEDING);
        data.reloadTick = now();
    }

    @Override
    public ReloadState getSynReloadState() {
        update();
        return reloadState;
    }

    @Override
    public void bolt() {
        update();
        ItemStack stack = gun();
        IGun gun = IGun.getIGunOrNull(stack);
        GunData gunData = gunData(gun, stack);
        if (gunData == null || reloadState.getStateType().isReloading() || data.isBolting || gunData.getBolt() == Bolt.OPEN_BOLT
                || gun.hasBulletInBarrel(stack) || gun.getCurrentAmmoCount(stack) <= 0)
            return;
        data.isBolting = true;
        data.boltTick = now();
    }

    @Override
    public boolean getSynIsBolting() {
        update();
        return data.isBolting;
    }

    @Override
    public void melee() {
        // a plain gun-butt blow at what the shooter faces within 2 blocks
        data.meleeTimestamp = System.currentTimeMillis();
        // No cooldown or gun melee data is read: each call strikes for 1 within 2 blocks; TaCZ
        // takes melee range, damage and cooldown from the gun.
        LivingEntity hit = trace(Vec3.directionFromRotation(shooter.getXRot(), shooter.getYHeadRot()), 2);
        if (hit != null)
            hit.hurt(damageSource(), 1);
    }

    @Override
    public boolean needCheckAmmo() {
        return !(shooter instanceof Player player && player.isCreative());
    }
}
