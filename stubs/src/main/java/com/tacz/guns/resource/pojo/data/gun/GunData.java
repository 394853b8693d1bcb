// Stand-in for TaCZ: a gun's data from its gun pack.
package com.tacz.guns.resource.pojo.data.gun;

import java.util.List;

import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only these seven values; TaCZ's gun data also has draw, bolt, melee, recoil and more.
 */
public class GunData {
    private final ResourceLocation ammoId;
    private final int ammoAmount;
    private final Bolt bolt;
    private final int roundsPerMinute;
    private final int reloadTicks;
    private final List<FireMode> fireModeSet;
    private final BulletData bulletData;

    public GunData(ResourceLocation ammoId, int ammoAmount, Bolt bolt, int roundsPerMinute, int reloadTicks, List<FireMode> fireModeSet, BulletData bulletData) {
        this.ammoId = ammoId;
        this.ammoAmount = ammoAmount;
        this.bolt = bolt;
        this.roundsPerMinute = roundsPerMinute;
        this.reloadTicks = reloadTicks;
        this.fireModeSet = fireModeSet;
        this.bulletData = bulletData;
    }

    public ResourceLocation getAmmoId() {
        return ammoId;
    }

    /** The magazine's capacity. */
    public int getAmmoAmount() {
        return ammoAmount;
    }

    public Bolt getBolt() {
        return bolt;
    }

    public int getRoundsPerMinute() {
        return roundsPerMinute;
    }

    /** Stand-in: how long a reload takes, in ticks. */
    public int getReloadTicks() {
        return reloadTicks;
    }

    public List<FireMode> getFireModeSet() {
        return fireModeSet;
    }

    public BulletData getBulletData() {
        return bulletData;
    }
}
