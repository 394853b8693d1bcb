/*
 * Drives a mob holding a tacz gun against a living target: each tick it picks between moving to
 * cover, retreating, strafing or closing in, snaps its aim onto the target, and then melees,
 * bolts, reloads or fires through the gun operator. checkExtraStartConditions refreshes
 * currentGunConfig every fifth tick, and tick reads that entry's radius, move_sped and weight for
 * every distance, speed and turn decision. start draws the gun and sets a persistent lock flag
 * that stop removes. Cover and retreat targets are cached in fields and their searches are
 * throttled by a cooldown and a failure flag. fireBlockTicks is one countdown shared by the bolt,
 * reload, empty and overheat waits in handleGunFiring.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.ExplosionData;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.sound.SoundManager;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Runs inside a mob brain with no required memories, so whether it starts is decided only by
 * checkExtraStartConditions.
 */
public class TaczGunAttackBehavior extends Behavior<Mob> {

    /**
     * Whole common config, fixed at construction; its taczData map is searched for the held gun's
     * entry.
     */
    private final CommonBuild fullConfig;
    /**
     * Entry matched to the held gun; null until updateCurrentGunConfig first sees a gun, and tick
     * does nothing while it is null.
     */
    private CommonBuild.TaczData currentGunConfig;

    /**
     * Rises by one on each tick with line of sight and falls by one, never below zero, on each
     * tick without it; firing needs at least 1.
     */
    private int seeTime;
    /**
     * Counts strafing calls toward the 20-call direction reroll; -1 marks strafing as reset while
     * the mob walks toward the target.
     */
    private int strafeTime = -1;
    private boolean strafeLeft;
    private boolean strafeBack;

    /**
     * Ticks in a row in which the mob moved less than about 0.03 blocks while in range.
     */
    private int stuckTicks;
    private Vec3 lastMobPos = Vec3.ZERO;
    /**
     * Cached cover spot, kept until wantsCover ends, retreat takes over or the behavior stops.
     */
    private Vec3 activeCoverPos;
    private int coverSearchCooldown;
    /**
     * Set when a cover search returns nothing; it blocks new searches until coverSearchCooldown
     * reaches zero, and then tick clears it.
     */
    private boolean coverSearchFailed;
    /**
     * Calls of handleGunFiring still to skip; it only counts down on ticks that reach
     * handleGunFiring, so a wait of 80 lasts longer while the mob is out of range or loses the
     * shot roll.
     */
    private int fireBlockTicks;

    private Vec3 activeRetreatPos;
    private int retreatSearchCooldown;
    private boolean retreatSearchFailed;

    private int lostSightTicks;
    /**
     * Updated only on ticks with line of sight; when the target is out of range or unseen the mob
     * walks here instead of to the live position.
     */
    private Vec3 lastKnownTargetPos;

    private int maxAmmo;

    public TaczGunAttackBehavior() {
        // With a single duration, vanilla Behavior runs for at most 1200 game ticks per start
        // before it is timed out, even while canStillUse holds.
        super(Map.of(), 1200);
        this.fullConfig = ConfigData.commonConfigData;
    }

    public TaczGunAttackBehavior(CommonBuild config) {
        super(Map.of(), 1200);
        this.fullConfig = config;
    }

    /**
     * Does nothing when neither hand holds a gun, so the previous currentGunConfig and maxAmmo
     * stay in place.
     */
    private void updateCurrentGunConfig(Mob mob) {
        ItemStack stack = getGunItemStack(mob);
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun != null) {
            ResourceLocation gunId = iGun.getGunId(stack);

            // A gun in UNKNOWN mode gets the first other mode that the gun data's fire mode set
            // yields, so shoot has a real mode to use.
            if (iGun.getFireMode(stack) == FireMode.UNKNOWN) {
                TimelessAPI.getCommonGunIndex(gunId).ifPresent(idx -> {
                    var modes = idx.getGunData().getFireModeSet();
                    if (modes != null) {
                        for (var mode : modes) {
                            if (mode != FireMode.UNKNOWN) {
                                iGun.setFireMode(stack, mode);
                                break;
                            }
                        }
                    }
                });
            }

            // First config entry whose id parses to the held gun's id wins; later entries with the
            // same id are never reached.
            this.currentGunConfig = this.fullConfig.taczData.values().stream()
                    .filter(gunConfig -> ResourceLocation.parse(gunConfig.id).equals(gunId))
                    .findFirst().orElse(null);

            // An unmatched gun still gets a default TaczData, so tick runs with default radius,
            // speed and weight instead of stopping.
            if (this.currentGunConfig == null) {
                this.currentGunConfig = new CommonBuild.TaczData();
                // Called every 5 ticks, so this message appears at most once per 200 ticks.
                if (mob.tickCount % 200 == 0) {
                    ModUtils.debug("[TACZ-AI] 提示: 未在 CommonBuild 配置中匹配到 " + gunId + "，已使用默认 TaczData");
                }
            }

            TimelessAPI.getCommonGunIndex(gunId).ifPresentOrElse(index -> {
                GunData gData = index.getGunData();
                int capacity = gData.getAmmoAmount();
                // A non-positive capacity falls back to 30; if the gun index is missing, maxAmmo
                // keeps whatever it held before.
                this.maxAmmo = capacity > 0 ? capacity : 30;
            }, () -> {
                ModUtils.debug("[TACZ-AI] 警告: 未获取到 GunIndex 数据, GunID=" + gunId);
            });
        }
    }

    private LivingEntity getTargetEntity(Mob mob) {
        // The brain's ATTACK_TARGET memory comes first; the mob's own target is used only when
        // that memory is empty, and either one must pass isValidTarget.
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null) {
            target = mob.getTarget();
        }
        return isValidTarget(mob, target) ? target : null;
    }

    private boolean isValidTarget(Mob mob, LivingEntity target) {
        if (target == null || !target.isAlive()) return false;
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        // Besides allies, any entity of the mob's own type is rejected, so a mob never targets its
        // own kind.
        return !mob.isAlliedTo(target) && mob.getType() != target.getType();
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        // Vanilla brains call this only while the behavior is stopped, so a gun swapped mid-fight
        // keeps the old config until the next start.
        if (mob.tickCount % 5 == 0) {
            updateCurrentGunConfig(mob);
        }

        Brain<?> brain = mob.getBrain();
        // Any of these block-target memories takes priority and keeps this behavior from starting.
        if (brain.hasMemoryValue(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()) ||
                brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
                brain.hasMemoryValue(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }

        boolean hasGun = isHoldingGun(mob);
        boolean hasTarget = getTargetEntity(mob) != null;

        return hasGun && hasTarget;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = getTargetEntity(mob);
        // After the target becomes invalid the behavior keeps running only while lostSightTicks is
        // under 40; tick returns before it changes that counter once the target is gone.
        return isHoldingGun(mob) && (target != null || this.lostSightTicks < 40);
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        this.seeTime = 0;
        this.lostSightTicks = 0;
        this.strafeTime = -1;
        this.stuckTicks = 0;
        this.lastMobPos = mob.position();
        this.activeCoverPos = null;
        this.activeRetreatPos = null;
        this.fireBlockTicks = 0;

        IGunOperator gunOp = gunOperator(mob);
        ItemStack gunStack = getGunItemStack(mob);
        // The supplier returns the stack captured here, even if the hand changes later.
        gunOp.draw(() -> gunStack);
        // Backdates the draw by 10000 ms, so any check timed from this stamp counts the draw as
        // finished already.
        gunOp.getDataHolder().drawTimestamp = System.currentTimeMillis() - 10000;
        // This flag lives only for the run; stop removes it under the same wrapped key.
        mob.getPersistentData().putBoolean(ModUtils.KeyWraps("ranged_attack_lock"), true);
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        mob.setAggressive(false);
        // stopFiring only lowers the aim; shooting happens solely when handleGunFiring calls
        // shoot.
        stopFiring(gunOperator(mob));
        mob.getNavigation().stop();
        mob.getPersistentData().remove(ModUtils.KeyWraps("ranged_attack_lock"));
        this.activeCoverPos = null;
        this.activeRetreatPos = null;
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        // Null only when no gun has been seen since construction.
        if (this.currentGunConfig == null) {
            if (mob.tickCount % 20 == 0) {
                ModUtils.debug("[TACZ-AI] currentGunConfig 为空，阻断 tick 运行");
            }
            return;
        }

        LivingEntity target = getTargetEntity(mob);
        if (target == null) {
            stopFiring(gunOperator(mob));
            return;
        }

        ItemStack itemStack = getGunItemStack(mob);
        IGunOperator gunOp = gunOperator(mob);

        double dist = mob.distanceTo(target);
        double maxRadius = currentGunConfig.radius;
        boolean isExplosive = isExplosiveWeapon(itemStack);

        boolean canSee = mob.getSensing().hasLineOfSight(target);
        if (canSee) {
            seeTime++;
            lostSightTicks = 0;
            lastKnownTargetPos = target.position();
        } else {
            seeTime = Math.max(0, seeTime - 1);
            lostSightTicks++;
        }

        // Once the cooldown is spent the failure flag is cleared on every tick, which allows a new
        // search on the next need.
        if (coverSearchCooldown > 0) coverSearchCooldown--;
        else coverSearchFailed = false;

        if (retreatSearchCooldown > 0) retreatSearchCooldown--;
        else retreatSearchFailed = false;

        // Below 35% of max health; with 20 max health that means under 7.
        boolean isLowHealth = mob.getHealth() < mob.getMaxHealth() * 0.35f;
        boolean isReloading = gunOp.getSynReloadState().getStateType().isReloading();
        // Too close means under max(5, radius * 0.25): a radius of 40 gives 10 blocks, a radius of
        // 16 gives 5.
        boolean isTooClose = dist < Math.max(5.0, maxRadius * 0.25);

        // Reloading always seeks cover; low health seeks it on 70% of ticks, rolled again each
        // tick, so a hurt mob can switch between cover and retreat.
        boolean wantsCover = isReloading || ((isLowHealth) && mob.getRandom().nextFloat() < 0.7f);
        // Explosive guns do not back off from close targets, but low health still forces a
        // retreat.
        boolean wantsRetreat = isLowHealth || (isTooClose && !isExplosive);

        float baseMoveSpeed = currentGunConfig.move_sped;

        // Cover outranks retreat, and retreat outranks engaging; only the engage branch makes the
        // mob aggressive and strafe.
        if (wantsCover) {
            if (activeCoverPos == null && coverSearchCooldown <= 0 && !coverSearchFailed) {
                // The int cast applies before the division: radius 20.9 gives 20 / 3 = 6, and any
                // radius of 24 or more is capped at 8.
                activeCoverPos = findCoverPosition(mob, target, Math.min(8, (int)maxRadius / 3));
                // The 30-tick cooldown starts whether or not a spot was found.
                coverSearchCooldown = 30;
                if (activeCoverPos == null) coverSearchFailed = true;
            }

            if (activeCoverPos != null) {
                // 2.25 is 1.5 squared, so the mob halts within 1.5 blocks of the spot.
                if (mob.position().distanceToSqr(activeCoverPos) < 2.25) {
                    mob.getNavigation().stop();
                } else {
                    mob.getNavigation().moveTo(activeCoverPos.x, activeCoverPos.y, activeCoverPos.z, baseMoveSpeed * 1.15f);
                }
            } else if (wantsRetreat) {
                executeRetreatMovement(mob, target, baseMoveSpeed);
            }
        } else if (wantsRetreat) {
            executeRetreatMovement(mob, target, baseMoveSpeed);
            // Clearing the cover spot makes the next cover need search again from the new
            // position.
            activeCoverPos = null;
        } else {
            activeCoverPos = null;
            activeRetreatPos = null;

            mob.setAggressive(true);

            // Explosive weapons count as having vision, so the mob keeps its ground without sight
            // and may fire blind.
            boolean hasTacticalVision = canSee || lostSightTicks < 30 || isExplosive;

            if (dist <= maxRadius && hasTacticalVision) {
                // 0.001 is a squared distance, about 0.032 blocks of movement per tick.
                if (mob.position().distanceToSqr(lastMobPos) < 0.001) {
                    stuckTicks++;
                } else {
                    stuckTicks = 0;
                }
                lastMobPos = mob.position();

                // From 16 to 40 stuck ticks the mob paths at the target; at 41 the counter resets,
                // so it goes back to strafing and the cycle can repeat.
                if (stuckTicks > 15) {
                    mob.getNavigation().moveTo(target, baseMoveSpeed);
                    if (stuckTicks > 40) stuckTicks = 0;
                } else {
                    // Stand still while aiming, otherwise strafe around the target
                    if (gunOp.getSynIsAiming()) {
                        // The aiming flag is set by aim(true) in handleGunFiring and cleared by
                        // stopFiring, so a mob that aimed last tick stands still.
                        mob.getNavigation().stop();
                        mob.getMoveControl().strafe(0.0f, 0.0f);
                    } else {
                        mob.getNavigation().stop();
                        updateStrafing(mob, dist, maxRadius);
                    }
                }
            } else {
                // Resetting to -1 makes the next strafing phase count a full 20 calls before its
                // first direction reroll.
                strafeTime = -1;
                Vec3 moveDestination = (lastKnownTargetPos != null) ? lastKnownTargetPos : target.position();
                mob.getNavigation().moveTo(moveDestination.x, moveDestination.y, moveDestination.z, baseMoveSpeed);
            }
        }

        // Runs in every branch, so the mob faces the target even while retreating or moving to
        // cover.
        faceTarget(mob, target);

        if (isHoldingGun(mob)) {
            // A melee hit takes the whole tick; no shot is tried after it.
            if (canMeleeAttack(mob, gunOp, target)) {
                gunOp.melee();
                return;
            }

            // A mob that is moving to cover it has found, or retreating, fires on only 15% of
            // eligible ticks.
            boolean isPanicking = (wantsCover && activeCoverPos != null) || wantsRetreat;
            double shootChance = isPanicking ? 0.15 : 1.0;

            // Suppressive fire: within 15 ticks of losing sight, 40% of ticks still count as valid
            // for shooting.
            boolean shouldSuppress = !canSee && lostSightTicks < 15 && mob.getRandom().nextFloat() < 0.4f;

            boolean distValid = dist <= maxRadius;
            boolean seeValid = seeTime >= 1 || shouldSuppress || isExplosive;

            if (distValid && seeValid) {
                double roll = mob.getRandom().nextDouble();
                if (roll < shootChance) {
                    handleGunFiring(mob, gunOp, itemStack, target);
                } else {
                    stopFiring(gunOp);
                }
            } else {
                stopFiring(gunOp);
            }

        } else {
            if (mob.tickCount % 20 == 0) ModUtils.debug("[TACZ-AI] 未开枪原因: 手持物品非法");
        }
    }

    private void faceTarget(Mob mob, LivingEntity target) {
        Vec3 targetEye = target.getEyePosition();
        // Heavier guns turn slower in the look control: weight 40 gives 180 - 60 = 120 degrees per
        // step, and any weight of 100 or more is held at 30.
        float maxStep = Math.max(30.0F, 180.0F - this.currentGunConfig.weight * 1.5F);

        mob.getLookControl().setLookAt(targetEye.x, targetEye.y, targetEye.z, maxStep, maxStep);

        double dX = target.getX() - mob.getX();
        double dY = target.getEyeY() - mob.getEyeY();
        double dZ = target.getZ() - mob.getZ();
        double hDist = Math.sqrt(dX * dX + dZ * dZ);

        // Minecraft yaw counts 0 as south; a target due east (dX 3, dZ 0) gives atan2(0, 3) = 0,
        // so yaw -90.
        float yaw = (float) (Math.atan2(dZ, dX) * (180.0F / Math.PI)) - 90.0F;
        // Pitch is negative when the target's eyes are higher, because Minecraft pitch looks up at
        // negative values.
        float pitch = (float) -(Math.atan2(dY, hDist) * (180.0F / Math.PI));

        // These direct writes snap head, body and pitch onto the target at once, whatever turn
        // limit the look control was given.
        mob.setYHeadRot(yaw);
        mob.setYBodyRot(yaw);
        mob.setXRot(pitch);

        // Setting the previous-tick rotations to the same values removes interpolation, so shoot
        // reads the final angles with no blending.
        mob.xRotO = pitch;
        mob.yHeadRotO = yaw;
    }

    private void handleGunFiring(Mob mob, IGunOperator gunOp, ItemStack stack, LivingEntity target) {
        IGun iGun = getGun(mob);
        if (iGun == null) return;

        // One call of the wait is used up here, and the aim is lowered so the mob does not hold
        // still during it.
        if (fireBlockTicks > 0) {
            fireBlockTicks--;
            stopFiring(gunOp);
            return;
        }

        if (iGun.isOverheatLocked(stack)) {
            stopFiring(gunOp);
            return;
        }

        // During reloading or bolting the method returns without touching the aim, so the aiming
        // state from the last tick stays.
        if (gunOp.getSynReloadState().getStateType().isReloading()) {
            return;
        }

        if (gunOp.getSynIsBolting()) {
            return;
        }

        GunData gunData = TimelessAPI.getCommonGunIndex(iGun.getGunId(stack))
                .map(index -> index.getGunData()).orElse(null);

        if (gunData == null) return;

        Bolt boltType = gunData.getBolt();

        boolean inventoryAmmo = iGun.useInventoryAmmo(stack);
        boolean isManualBolt = boltType == Bolt.MANUAL_ACTION;
        boolean barrelEmpty = !iGun.hasBulletInBarrel(stack);
        boolean hasMag = getRawAmmoCount(mob, stack) > 0;

        // A manual-action gun with an empty chamber but ammo left in the magazine is cycled first,
        // and firing waits 4 calls.
        if (isManualBolt && barrelEmpty && hasMag)
        {
            gunOp.bolt();
            fireBlockTicks = Math.max(fireBlockTicks, 4);
            return;
        }

        // Only for guns that load from a magazine; guns that use inventory ammo go straight to
        // shoot and learn of an empty supply through NO_AMMO.
        if (!inventoryAmmo && !hasMag)
        {
            boolean hasBackup = iGun.hasInventoryAmmo(mob, stack, gunOp.needCheckAmmo());
            if (hasBackup)
            {
                gunOp.reload();
                // The 8-call wait gives the reload time to start before the reload check above
                // takes over.
                fireBlockTicks = Math.max(fireBlockTicks, 8);
            } else {
                // With no spare ammo the mob waits 80 eligible ticks before trying again, and logs
                // at most once every 40 ticks.
                fireBlockTicks = Math.max(fireBlockTicks, 80);
                stopFiring(gunOp);
                if (mob.tickCount % 40 == 0)
                {
                    ModUtils.debug("[TACZ-AI] 弹尽且虚拟背包无对应弹药，等待补给: " + iGun.getGunId(stack));
                }
            }
            return;
        }

        // Aims and faces the target again right before shooting, so shoot reads the pitch and head
        // yaw that faceTarget has just set.
        gunOp.aim(true);
        faceTarget(mob, target);
        ShootResult result = gunOp.shoot(mob::getXRot, mob::getYHeadRot);

        if (result == ShootResult.SUCCESS) {
            playSound(stack, mob);

            // Manual-action guns are cycled right after each shot, so the chamber is refilled for
            // the next call.
            if (isManualBolt) {
                gunOp.bolt();
            }

        } else if (result == ShootResult.NEED_BOLT) {
            gunOp.bolt();
            fireBlockTicks = Math.max(fireBlockTicks, 4);

        } else if (result == ShootResult.NO_AMMO) {
            fireBlockTicks = Math.max(fireBlockTicks, 80);
            stopFiring(gunOp);

            if (mob.tickCount % 40 == 0) {
                ModUtils.debug("[TACZ-AI] NO_AMMO(弹药耗尽/背包无货): " + iGun.getGunId(stack));
            }

        } else if (result == ShootResult.OVERHEATED) {
            fireBlockTicks = Math.max(fireBlockTicks, 40);
            stopFiring(gunOp);
        }
    }

    /**
     * Fills the chamber first and then the magazine from the zombie's virtual inventory; all ammo
     * taken beyond the chamber goes into the magazine count and the dummy ammo count is never
     * raised. Example: capacity 30, no dummy ammo, 25 loaded, request 10, closed bolt, empty
     * chamber: min(10, 5) = 5 plus 1 for the chamber gives 6; 6 extracted gives a full chamber and
     * 30 in the magazine.
     */
    @Deprecated
    public static void loadChamberFromVirtualInventory(Mob zombie, ItemStack gunStack, int requestAmount) {
        if (zombie == null) return;
        IGun iGun = IGun.getIGunOrNull(gunStack);
        if (iGun == null) return;
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(zombie);
        if (inv == null) return;
        ResourceLocation gunId = iGun.getGunId(gunStack);
        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(gunId);
        if (gunIndexOpt.isEmpty()) return;
        GunData gunData = gunIndexOpt.get().getGunData();
        ResourceLocation targetAmmoId = gunData.getAmmoId();
        if (targetAmmoId == null) return;
        // Open-bolt guns never hold a round in the chamber, so they never need one here.
        boolean allowBarrel = gunData.getBolt() != Bolt.OPEN_BOLT;
        boolean hasBarrel = iGun.hasBulletInBarrel(gunStack);
        boolean needsChamber = allowBarrel && !hasBarrel;
        int baseCap = gunData.getAmmoAmount();
        int dummyCap = iGun.getMaxDummyAmmoAmount(gunStack);
        int maxCapacity = baseCap + dummyCap;
        int currentMagAmmo = iGun.getCurrentAmmoCount(gunStack);
        int currentDummyAmmo = iGun.getDummyAmmoAmount(gunStack);
        int currentTotalAmmo = currentMagAmmo + currentDummyAmmo;
        // Clamped to the range 0 to free space: a full magazine or a negative request asks for
        // nothing except the chamber round.
        int ammoNeededForMag = Math.max(0, Math.min(requestAmount, maxCapacity - currentTotalAmmo));
        int totalNeeded = ammoNeededForMag + (needsChamber ? 1 : 0);
        if (totalNeeded <= 0) {
            ModUtils.debug("[TACZ-DEBUG] 退出: 弹匣已满且枪膛无需补充子弹");
            return;
        }
        int extracted = inv.extractAmmo(targetAmmoId, totalNeeded);
        if (extracted <= 0) {
            ModUtils.debug("[TACZ-DEBUG] ❌ 失败: 虚拟背包中没有匹配 [" + targetAmmoId + "] 的子弹！");
            return;
        }
        // A short extraction goes to the chamber first, so extracting just 1 leaves the magazine
        // unchanged.
        if (needsChamber) {
            iGun.setBulletInBarrel(gunStack, true);
            extracted -= 1;
        }
        if (extracted > 0) {
            iGun.setCurrentAmmoCount(gunStack, currentMagAmmo + extracted);
        }
        // Saves the inventory only after a successful extraction; the early returns leave it
        // untouched.
        inv.saveToNBT();
    }

    public static void playSound(ItemStack itemStack, LivingEntity shooter) {
        if (itemStack.getItem() instanceof IGun gun) {
            String soundId = SoundManager.SHOOT_3P_SOUND;
            // Third-person shot sound at volume 0.8 with pitch from 0.9 up to, but not including,
            // 1.025.
            SoundManager.sendSoundToNearby(shooter, 64, gun.getGunId(itemStack), gun.getGunDisplayId(itemStack), soundId, 0.8f, 0.9f + shooter.getRandom().nextFloat() * 0.125f);
        }
    }

    private void executeRetreatMovement(Mob mob, LivingEntity target, float moveSpeed) {
        // The retreat search has a 20-tick cooldown and a failure flag, the same as the cover
        // search.
        if (activeRetreatPos == null && retreatSearchCooldown <= 0 && !retreatSearchFailed) {
            activeRetreatPos = findRetreatPosition(mob, target, 10.0f);
            retreatSearchCooldown = 20;
            if (activeRetreatPos == null) {
                retreatSearchFailed = true;
            }
        }

        if (activeRetreatPos != null) {
            mob.getNavigation().moveTo(activeRetreatPos.x, activeRetreatPos.y, activeRetreatPos.z, moveSpeed * 1.25f);

            // Within 2 blocks (4 squared) the spot is dropped, so the next call searches again as
            // soon as the cooldown permits.
            if (mob.position().distanceToSqr(activeRetreatPos) < 4.0) {
                activeRetreatPos = null;
            }
        } else {
            // With no spot found, the mob heads 4 blocks directly away on the horizontal plane; if
            // both stand on the same x and z, the zero vector normalizes to zero and the fallback
            // is the mob's own position.
            Vec3 diff = mob.position().subtract(target.position());
            Vec3 escapeDir = new Vec3(diff.x, 0, diff.z).normalize();
            Vec3 fallback = mob.position().add(escapeDir.scale(4.0));
            mob.getNavigation().moveTo(fallback.x, fallback.y, fallback.z, moveSpeed * 1.20f);
        }
    }

    /**
     * Takes the first safe block in a 5 by 3 by 5 box around the point 10 blocks directly away
     * from the target, in betweenClosed order rather than by distance.
     */
    private Vec3 findRetreatPosition(Mob mob, LivingEntity target, float distance) {
        Vec3 diff = mob.position().subtract(target.position());
        Vec3 dir = new Vec3(diff.x, 0, diff.z).normalize();
        Vec3 idealPos = mob.position().add(dir.scale(distance));

        BlockPos idealBlockPos = BlockPos.containing(idealPos);
        for (BlockPos pos : BlockPos.betweenClosed(idealBlockPos.offset(-2, -1, -2), idealBlockPos.offset(2, 1, 2))) {
            Vec3 candidate = Vec3.atBottomCenterOf(pos);
            if (isSafePosition(mob, candidate)) return candidate;
        }
        return null;
    }

    /**
     * Scans a box reaching range blocks on x and z and from 1 below to 2 above the mob (range 8
     * gives 17 x 17 x 4 = 1156 candidates); a safe spot counts as cover when a ray from the
     * target's eyes to the mob's eye height there hits a collider block, and the one nearest the
     * mob wins.
     */
    private Vec3 findCoverPosition(Mob mob, LivingEntity target, int range) {
        BlockPos mobPos = mob.blockPosition();
        Vec3 targetEye = target.getEyePosition();

        Vec3 bestCover = null;
        double bestDist = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.betweenClosed(mobPos.offset(-range, -1, -range), mobPos.offset(range, 2, range))) {
            Vec3 candidateVec = Vec3.atBottomCenterOf(pos);

            if (!isSafePosition(mob, candidateVec)) continue;

            Vec3 candidateEye = candidateVec.add(0, mob.getEyeHeight(), 0);

            ClipContext context = new ClipContext(
                    targetEye,
                    candidateEye,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    mob
            );

            BlockHitResult result = mob.level().clip(context);

            if (result.getType() == HitResult.Type.BLOCK) {
                double dist = mob.position().distanceToSqr(candidateVec);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestCover = candidateVec;
                }
            }
        }
        return bestCover;
    }

    private boolean isSafePosition(Mob mob, Vec3 pos) {
        BlockPos blockPos = BlockPos.containing(pos);
        Level level = mob.level();

        boolean hasFloor = false;
        // The loop starts at 0, so a solid block at the position itself also counts as floor;
        // isSuffocating then rejects most such spots.
        for (int i = 0; i <= 2; i++) {
            if (level.getBlockState(blockPos.below(i)).isSolid()) {
                hasFloor = true;
                break;
            }
        }
        if (!hasFloor) return false;

        // Hazards are checked only in the feet block, not in the block above it.
        BlockState state = level.getBlockState(blockPos);
        FluidState fluid = level.getFluidState(blockPos);
        if (fluid.is(FluidTags.LAVA)) return false;

        return !state.is(Blocks.FIRE) &&
                !state.is(Blocks.SOUL_FIRE) &&
                !state.is(Blocks.CAMPFIRE) &&
                !state.is(Blocks.SOUL_CAMPFIRE) &&
                !state.is(Blocks.CACTUS) &&
                !state.is(Blocks.SWEET_BERRY_BUSH) &&
                !state.isSuffocating(level, blockPos);
    }

    private void stopFiring(IGunOperator op) {
        op.aim(false);
    }

    private boolean isExplosiveWeapon(ItemStack stack) {
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun == null) return false;
        // True only when the gun index exists, bullet data is present and its explosion data says
        // it explodes; otherwise false.
        return TimelessAPI.getCommonGunIndex(iGun.getGunId(stack))
                .map(index -> {
                    BulletData bulletData = index.getGunData().getBulletData();
                    if (bulletData == null) return false;

                    ExplosionData explosionData = bulletData.getExplosionData();
                    return explosionData != null && explosionData.isExplode();
                }).orElse(false);
    }

    private void updateStrafing(Mob mob, double dist, double maxRadius) {
        this.strafeTime++;
        // Every 20 calls each direction flips on its own with a 30% chance.
        if (this.strafeTime >= 20) {
            if (mob.getRandom().nextFloat() < 0.30) this.strafeLeft = !this.strafeLeft;
            if (mob.getRandom().nextFloat() < 0.30) this.strafeBack = !this.strafeBack;
            this.strafeTime = 0;
        }

        // The distance band overrides the reroll: with radius 40, beyond 32 the mob always steps
        // in and under 12 it always backs off.
        if (dist > maxRadius * 0.80) {
            this.strafeBack = false;
        } else if (dist < maxRadius * 0.30) {
            this.strafeBack = true;
        }

        float forward = this.strafeBack ? -0.45f : 0.45f;
        float side = this.strafeLeft ? 0.50f : -0.50f;

        // Predict the position 1.5 steps ahead and avoid unsafe ground
        Vec3 lookVec = mob.getViewVector(1.0F);
        // 1.5707964 radians is 90 degrees, so sideVec points sideways from the view direction;
        // both vectors keep the view's vertical component.
        Vec3 sideVec = lookVec.yRot(1.5707964F);
        Vec3 moveVec = lookVec.scale(forward).add(sideVec.scale(side));
        Vec3 predictedPos = mob.position().add(moveVec.scale(1.5));

        // On unsafe ground the strafe side is flipped for good, and the new side is checked only 1
        // step ahead; if that is unsafe too, the mob stands still this tick.
        if (!isSafePosition(mob, predictedPos)) {
            this.strafeLeft = !this.strafeLeft;
            if (!isSafePosition(mob, mob.position().add(lookVec.scale(forward).add(sideVec.scale(this.strafeLeft ? 0.5 : -0.5))))) {
                mob.getMoveControl().strafe(0.0f, 0.0f);
                return;
            }
        }

        mob.getMoveControl().strafe(forward, side);
    }

    private IGunOperator gunOperator(Mob mob) {
        return IGunOperator.fromLivingEntity(mob);
    }

    private boolean isHoldingGun(Mob mob) {
        return getGun(mob) != null;
    }

    private IGun getGun(Mob mob) {
        ItemStack stack = getGunItemStack(mob);
        return IGun.getIGunOrNull(stack);
    }

    /**
     * Main hand first, then off hand; EMPTY makes the IGun lookups return null, which isHoldingGun
     * reads as holding no gun.
     */
    private ItemStack getGunItemStack(Mob mob) {
        ItemStack main = mob.getMainHandItem();
        if (IGun.getIGunOrNull(main) != null) return main;
        ItemStack off = mob.getOffhandItem();
        if (IGun.getIGunOrNull(off) != null) return off;
        return ItemStack.EMPTY;
    }

    private int getRawAmmoCount(Mob mob, ItemStack stack) {
        if (stack.isEmpty()) return 0;
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun == null) return 0;
        return TimelessAPI.getCommonGunIndex(iGun.getGunId(stack))
                .map(index -> {
                    GunData data = index.getGunData();
                    // A chambered round counts only for guns that are not open-bolt, so a
                    // closed-bolt gun with an empty magazine and a round in the chamber counts as
                    // 1.
                    boolean hasInBarrel = iGun.hasBulletInBarrel(stack) && data.getBolt() != Bolt.OPEN_BOLT;
                    return iGun.getCurrentAmmoCount(stack) + (hasInBarrel ? 1 : 0);
                }).orElse(0);
    }

    private boolean isAimedAtTarget(Mob mob, LivingEntity target) {
        Vec3 eyePos = mob.getEyePosition();
        Vec3 targetEyePos = target.getEyePosition();
        Vec3 targetVec = targetEyePos.subtract(eyePos);
        double targetLength = targetVec.length();
        // When the eyes almost coincide, any facing counts as aimed, which also avoids normalizing
        // a zero vector.
        if (targetLength < 0.0001) return true;

        float pitch = mob.getXRot();
        float yaw = mob.getYHeadRot();
        // Rebuilds the vanilla view vector from the head yaw and pitch, not from the body
        // rotation.
        float lookZDir = (float) Math.cos(-yaw * ((float) Math.PI / 180F) - (float) Math.PI);
        float lookXDir = (float) Math.sin(-yaw * ((float) Math.PI / 180F) - (float) Math.PI);
        float horizScale = (float) -Math.cos(-pitch * ((float) Math.PI / 180F));
        float lookY = (float) Math.sin(-pitch * ((float) Math.PI / 180F));

        Vec3 realLookVec = new Vec3(lookXDir * horizScale, lookY, lookZDir * horizScale);

        double cos = realLookVec.dot(targetVec.normalize());
        // Clamping keeps rounding from pushing the dot product outside the range of acos, which
        // would give NaN.
        cos = Math.max(-1.0, Math.min(1.0, cos));
        double degrees = Math.toDegrees(Math.acos(cos));

        double baseAngle = Math.max(15, 35 - currentGunConfig.weight * 0.25);
        // Close targets get a wider cone: weight 40 gives a base of 25 degrees, and at 10 blocks
        // that becomes 25 + 22 = 47 degrees.
        double threshold = baseAngle + Math.max(0, 32.0 - mob.distanceTo(target));

        return degrees < threshold;
    }

    private boolean canMeleeAttack(Mob mob, IGunOperator op, LivingEntity target) {
        // Cooldown in wall-clock milliseconds since the operator's last melee: weight 40 gives
        // 2500 + 1200 = 3700 ms; the target must also be under 2 blocks away.
        long meleeCooldown = 2500L + currentGunConfig.weight * 30L;
        return System.currentTimeMillis() - op.getDataHolder().meleeTimestamp > meleeCooldown
                && mob.distanceTo(target) < 2.0;
    }
}
