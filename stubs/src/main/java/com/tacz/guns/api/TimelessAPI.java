// Stand-in for TaCZ: its API entry; the gun index holds the stand-in's default gun pack.
package com.tacz.guns.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.resources.ResourceLocation;

public class TimelessAPI {
    /**
     * Only these two ids resolve; TaCZ looks ids up in the gun packs it has loaded.
     */
    private static final Map<ResourceLocation, CommonGunIndex> GUNS = Map.of(
            id("ak47"), gun("762x39", 30, 600, 50, List.of(FireMode.SEMI, FireMode.AUTO), 6),
            id("glock_17"), gun("9mm", 17, 450, 40, List.of(FireMode.SEMI), 5));

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        return Optional.ofNullable(gunId == null ? null : GUNS.get(gunId));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tacz", path);
    }

    private static CommonGunIndex gun(String ammo, int capacity, int rpm, int reloadTicks, List<FireMode> modes, float damage) {
        return new CommonGunIndex(new GunData(id(ammo), capacity, Bolt.CLOSED_BOLT, rpm, reloadTicks, modes, new BulletData(damage, null)));
    }
}
