// Stand-in for Minecraft 1.21.1: the magma cube.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class MagmaCube extends Monster {
    private int size = 1;

    public MagmaCube(EntityType<? extends MagmaCube> type, Level level) {
        super(type, level);
    }

    /** As the game's slimes: a spawning cube rolls its size, 1, 2 or 4, and is set to it at full health. */
    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty, net.minecraft.world.entity.MobSpawnType spawnType,
            net.minecraft.world.entity.SpawnGroupData spawnGroupData) {
        setSize(1 << getRandom().nextInt(3), true);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    /** The size sets the max health (its square); resetHealth fills the health to it. */
    public void setSize(int size, boolean resetHealth) {
        this.size = size;
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(size * size);
        if (resetHealth)
            setHealth(getMaxHealth());
    }

    public int getSize() {
        return size;
    }
}
