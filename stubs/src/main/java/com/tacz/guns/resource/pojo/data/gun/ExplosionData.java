// Stand-in for TaCZ: whether a gun's bullets explode.
package com.tacz.guns.resource.pojo.data.gun;

public class ExplosionData {
    private final boolean explode;

    public ExplosionData(boolean explode) {
        this.explode = explode;
    }

    public boolean isExplode() {
        return explode;
    }
}
