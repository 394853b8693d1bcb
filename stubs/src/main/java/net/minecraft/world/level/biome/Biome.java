// Stand-in for Minecraft 1.21.1: a biome's climate: whether it has precipitation, its temperature, and what falls
// where (rain, or snow where it is cold enough).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;

public final class Biome {
    private final boolean hasPrecipitation;
    private final float baseTemperature;

    private final MobSpawnSettings mobSettings;

    public Biome(boolean hasPrecipitation, float baseTemperature) {
        this(hasPrecipitation, baseTemperature, MobSpawnSettings.EMPTY);
    }

    public Biome(boolean hasPrecipitation, float baseTemperature, MobSpawnSettings mobSettings) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation())
            return Precipitation.NONE;
        return coldEnoughToSnow(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    /** Colder with height above y 80 (the game adds a little noise there). */
    private float getHeightAdjustedTemperature(BlockPos pos) {
        float temperature = getBaseTemperature();
        return pos.getY() > 80 ? temperature - (pos.getY() - 80.0F) * 0.05F / 40.0F : temperature;
    }

    @Deprecated
    public float getTemperature(BlockPos pos) {
        return getHeightAdjustedTemperature(pos);
    }

    public boolean warmEnoughToRain(BlockPos pos) {
        return getTemperature(pos) >= 0.15F;
    }

    public boolean coldEnoughToSnow(BlockPos pos) {
        return !warmEnoughToRain(pos);
    }

    /** Snow settles on an empty (or snowy) spot over a solid block, in the cold, away from bright block light. */
    public boolean shouldSnow(LevelReader level, BlockPos pos) {
        if (warmEnoughToRain(pos))
            return false;
        if (pos.getY() >= level.getMinBuildHeight() && pos.getY() < level.getMaxBuildHeight() && level.getBrightness(LightLayer.BLOCK, pos) < 10) {
            var state = level.getBlockState(pos);
            return (state.isAir() || state.is(net.minecraft.world.level.block.Blocks.SNOW)) && level.getBlockState(pos.below()).blocksMotion();
        }
        return false;
    }

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
