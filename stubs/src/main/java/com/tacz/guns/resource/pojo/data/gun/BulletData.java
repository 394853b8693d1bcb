// Stand-in for TaCZ: what a gun's bullet does on a hit.
package com.tacz.guns.resource.pojo.data.gun;

public class BulletData {
    private final float damage;
    private final ExplosionData explosionData;

    public BulletData(float damage, ExplosionData explosionData) {
        this.damage = damage;
        this.explosionData = explosionData;
    }

    public float getDamageAmount() {
        return damage;
    }

    public ExplosionData getExplosionData() {
        return explosionData;
    }
}
