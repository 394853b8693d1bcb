/*
 * Makes a mob riding a boat or minecart attack its vehicle. A tick counter kept in the mob's
 * persistent data rises each tick, and every 10th tick the mob swings both hands with crit
 * particles. At tick 80 the vehicle is hurt with maximum damage and the mob dismounts. start, stop
 * and a missing vehicle reset the counter to 0.
 */
package com.solsanor.level.goal.brains;

import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

public class BarkerVehicleBehavior extends Behavior<Mob> {
    private static final String KEY_RIDE_TIME = "BarkerVehicleRideTime";
    private static final int MAX_RIDE = 80;
    private static final int ATTACK_INTERVAL = 10;

    public BarkerVehicleBehavior() {
        // A run length of 90 ticks leaves room past the 80-tick break.
        super(Map.of(), MAX_RIDE + ATTACK_INTERVAL);
    }

    private int getRideTime(Mob mob) {
        // Reads 0 when the key is absent, so a mob that never rode starts from zero.
        return mob.getPersistentData().getInt(KEY_RIDE_TIME);
    }

    private void setRideTime(Mob mob, int value) {
        mob.getPersistentData().putInt(KEY_RIDE_TIME, value);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        return mob.getVehicle() instanceof Boat || mob.getVehicle() instanceof AbstractMinecart;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        // Running continues only while the vehicle is still a boat or minecart.
        return checkExtraStartConditions(level, mob);
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        setRideTime(mob, 0);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        if (mob.getVehicle() == null) {
            setRideTime(mob, 0);
            return;
        }
        int rideTime = getRideTime(mob) + 1;
        setRideTime(mob, rideTime);
        // With an interval of 10 and a limit of 80, swings fall on ticks 10, 20 and so on up to
        // 80, eight in all, the last on the breaking tick.
        if (rideTime % ATTACK_INTERVAL == 0) {
            mob.swing(InteractionHand.MAIN_HAND);
            mob.swing(InteractionHand.OFF_HAND);
            if (mob.getVehicle() instanceof Boat b) {
                Vec3 p = b.position();
                // Two crit particles half a block above the vehicle, with no spread or speed.
                level.sendParticles(ParticleTypes.CRIT, p.x, p.y + 0.5, p.z, 2, 0, 0, 0, 0);
            } else if (mob.getVehicle() instanceof AbstractMinecart m) {
                Vec3 p = m.position();
                level.sendParticles(ParticleTypes.CRIT, p.x, p.y + 0.5, p.z, 2, 0, 0, 0, 0);
            }
        }
        // After riding long enough the vehicle is broken as a hit breaks it, and the mob dismounts
        if (rideTime >= MAX_RIDE) {
            if (mob.getVehicle() instanceof Boat b) {
                // Each vehicle drops its own item, and a chest boat or chest minecart its contents
                // too.
                b.hurt(level.damageSources().mobAttack(mob), Float.MAX_VALUE);
            } else if (mob.getVehicle() instanceof AbstractMinecart m) {
                m.hurt(level.damageSources().mobAttack(mob), Float.MAX_VALUE);
            }
            // Dismount after the vehicle is broken, then reset the counter so the next vehicle
            // starts from 0.
            mob.stopRiding();
            setRideTime(mob, 0);
        }
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        setRideTime(mob, 0);
    }
}
