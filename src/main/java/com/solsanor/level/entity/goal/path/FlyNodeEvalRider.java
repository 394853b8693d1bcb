package com.solsanor.level.entity.goal.path;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.FlyNodeEvaluator;

import org.jetbrains.annotations.NotNull;

public class FlyNodeEvalRider extends FlyNodeEvaluator {
    @Override
    public void m_6028_(@NotNull PathNavigationRegion level, @NotNull Mob mob) {
        // The increase is added after super so the setup done there does not overwrite it.
        super.m_6028_(level, mob);
        var dimenstions = EntityType.f_20509_.m_20680_();
        double heightInc = ((dimenstions.f_20378_ * 0.35) + mob.m_6049_());
        // Rounded up to a whole unit, e.g. 2.0 * 0.35 + 0.5 = 1.2 adds 2.
        f_77316_ += (int) Math.ceil(heightInc);
    }
}
