// Stand-in for NeoForge 21.1: posted when a sound is played in a level; cancel to silence it.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayLevelSoundEvent extends Event implements ICancellableEvent {
    private final Level level;
    private final float originalVolume;
    private final float originalPitch;
    private Holder<SoundEvent> sound;
    private SoundSource source;
    /**
     * There are no setters for these or for the source, so the new volume and pitch always equal
     * the originals; NeoForge lets listeners change all three and also has an AtEntity event.
     */
    private float newVolume;
    private float newPitch;

    protected PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        this.level = level;
        this.sound = sound;
        this.source = source;
        this.originalVolume = volume;
        this.originalPitch = pitch;
        this.newVolume = volume;
        this.newPitch = pitch;
    }

    public Level getLevel() {
        return level;
    }

    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public void setSound(Holder<SoundEvent> sound) {
        this.sound = sound;
    }

    public SoundSource getSource() {
        return source;
    }

    public float getOriginalVolume() {
        return originalVolume;
    }

    public float getOriginalPitch() {
        return originalPitch;
    }

    public float getNewVolume() {
        return newVolume;
    }

    public float getNewPitch() {
        return newPitch;
    }

    public static class AtPosition extends PlayLevelSoundEvent {
        private final Vec3 position;

        public AtPosition(Level level, Vec3 position, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
            super(level, sound, source, volume, pitch);
            this.position = position;
        }

        public Vec3 getPosition() {
            return position;
        }
    }
}
