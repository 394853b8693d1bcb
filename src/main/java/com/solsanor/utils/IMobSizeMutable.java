package com.solsanor.utils;

/**
 * A mob's custom size factor (1 by default), given to every Mob by MobSizeMixin: it multiplies the
 * mob's scale, so its size and bounding box, and is saved with the mob.
 */
public interface IMobSizeMutable {
    void solsanor$setCustomScale(float scale);

    float solsanor$getCustomScale();
}
