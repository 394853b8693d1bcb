// Stand-in for TaCZ: gun sounds sent to nearby players (the stand-in's client plays no sounds, so none are sent).
package com.tacz.guns.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SoundManager {
    public static final String SHOOT_3P_SOUND = "shoot_3p";

    public static void sendSoundToNearby(LivingEntity sourceEntity, int distance, ResourceLocation gunId, ResourceLocation gunDisplayId, String soundName, float volume, float pitch) {
    }
}
