/*
 * Cancels gun damage when both the shooter and the target are zombies, so zombies do not hurt each
 * other; every other pairing passes through.
 */
package com.solsanor.event;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;

import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * 僵尸之间的枪械误伤拦截：一个僵尸的子弹打到另一个僵尸时不造成伤害（仅在加载 tacz 时注册）
 */
public class GunHurtEvent {
    @SubscribeEvent
    public void onEntityHurtByGun(EntityHurtByGunEvent.Pre event) {
        if (event.getAttacker() instanceof Zombie && event.getHurtEntity() instanceof Zombie) {
            event.setCanceled(true);
        }
    }
}
