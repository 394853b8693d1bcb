// Stand-in for Minecraft 1.21.1: the vanilla particle kinds the mod names.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple(), CAMPFIRE_SIGNAL_SMOKE = simple(), CLOUD = simple(),
            CRIT = simple(), ENCHANTED_HIT = simple(), END_ROD = simple(), EXPLOSION = simple(), EXPLOSION_EMITTER = simple(),
            FLAME = simple(), HAPPY_VILLAGER = simple(), LARGE_SMOKE = simple(), LAVA = simple(), POOF = simple(), SMOKE = simple(),
            SNOWFLAKE = simple(), SWEEP_ATTACK = simple(), WHITE_ASH = simple(), RAIN = simple();
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(false) {
    };

    /**
     * Each kind here gets false, though the game's explosion emitter and campfire smokes override
     * the limiter.
     */
    private static SimpleParticleType simple() {
        return new SimpleParticleType(false);
    }
}
