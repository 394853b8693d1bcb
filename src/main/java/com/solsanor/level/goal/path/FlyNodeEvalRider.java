/*
 * Flying pathfinding that raises the vertical clearance checked for a mob riding a phantom-sized
 * mount.
 */
package com.solsanor.level.goal.path;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.FlyNodeEvaluator;

import org.jetbrains.annotations.NotNull;

public class FlyNodeEvalRider extends FlyNodeEvaluator {
    @Override
    public void prepare(@NotNull PathNavigationRegion level, @NotNull Mob mob) {
        super.prepare(level, mob);
        var dimensions = EntityType.PHANTOM.getDimensions();
        // The rider's riding offset is the negated height of its vehicle attachment point.
        double heightInc = ((dimensions.height() * 0.35) - mob.getVehicleAttachmentPoint(mob).y);
        // super.prepare runs first because it sets entityHeight. Example: phantom height 0.5 gives
        // 0.175; with attachment y 0, ceil adds 1.
        entityHeight += (int) Math.ceil(heightInc);
    }
}
