package com.solsanor.weather;

/**
 * The four seasons of the 120-day year. Each carries its display name, the crop growth multiplier
 * (above 1 gives extra growth ticks, 1 or below gives none) and the per-tick dust storm chance.
 */
public enum SeasonType {
    SPRING("春季", 1.5f, 0.0f),
    SUMMER("夏季", 2.0f, 0.5f),
    AUTUMN("秋季", 1.0f, 0.0f),
    WINTER("冬季", 0.5f, 0.0f);

    private final String name;
    private final float cropGrowthMultiplier;
    private final float dustStormChance;

    SeasonType(String name, float cropGrowthMultiplier, float dustStormChance) {
        this.name = name;
        this.cropGrowthMultiplier = cropGrowthMultiplier;
        this.dustStormChance = dustStormChance;
    }

    public String getName() {
        return name;
    }

    public float getCropGrowthMultiplier() {
        return cropGrowthMultiplier;
    }

    public float getDustStormChance() {
        return dustStormChance;
    }
}
