package com.solsanor.level.entity.goal;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

/**
 * Runs only while the mob rides a boat or a minecart, counting calls to m_8037_ to pace swings and
 * then break the vehicle.
 */
public class BarkerVehicle extends Goal {
  public Mob mob;

  private int rideTime = 0;

  /**
   * With 80 and an interval of 10, swings fall on counts 10, 20 … 80, so eight swings happen, the
   * last on the same call that breaks the vehicle.
   */
  private final int maxRideTime = 80;

  private final int attackInterval = 10;

  public BarkerVehicle(Mob mob) {
    this.mob = mob;
  }

  @Override
  public void m_8056_() {
    this.rideTime = 0;
  }

  @Override
  public void m_8037_() {
    // Reset so that the next ride starts the count from zero.
    if (this.mob.m_20202_() == null) {
      this.rideTime = 0;
      return;
    }

    this.rideTime++;

    // Periodically swing both hands at the vehicle and show a hit effect on it
    if (this.rideTime % this.attackInterval == 0) {
      this.mob.m_6674_(InteractionHand.MAIN_HAND);
      this.mob.m_6674_(InteractionHand.OFF_HAND);

      if (this.mob.m_20202_() instanceof Boat boat) {
        Vec3 boatPos = boat.m_20182_();
        ((ServerLevel) this.mob.m_9236_()).m_8767_(ParticleTypes.f_123797_, boatPos.f_82479_,
            boatPos.f_82480_ + 0.5, boatPos.f_82481_, 2, 0, 0, 0, 0);
      } else if (this.mob.m_20202_() instanceof AbstractMinecart minecart) {
        Vec3 minecartPos = minecart.m_20182_();
        ((ServerLevel) this.mob.m_9236_()).m_8767_(ParticleTypes.f_123797_, minecartPos.f_82479_,
            minecartPos.f_82480_ + 0.5, minecartPos.f_82481_, 2, 0, 0, 0, 0);
      }
    }

    // After riding long enough, break the vehicle as a hit would: it drops its own item (a chest
    // boat or chest minecart its chest and contents too) and is removed, and the mob dismounts
    if (this.rideTime >= this.maxRideTime) {

      if (this.mob.m_20202_() instanceof Boat boat) {
        boat.m_6469_(this.mob.m_269291_().m_269333_(this.mob), Float.MAX_VALUE);
        this.mob.m_8127_();
      } else if (this.mob.m_20202_() instanceof AbstractMinecart minecart) {
        minecart.m_6469_(this.mob.m_269291_().m_269333_(this.mob), Float.MAX_VALUE);
        this.mob.m_8127_();
      }

      this.rideTime = 0;
    }
  }

  @Override
  public boolean m_8036_() {
    return this.mob.m_20202_() instanceof AbstractMinecart || this.mob.m_20202_() instanceof Boat;
  }

  @Override
  public boolean m_8045_() {
    // Continues exactly as long as it could start, so it stops once the mob dismounts.
    return m_8036_();
  }
}
