// Stand-in for Minecraft 1.21.1: a changeable world on the server side.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    void addFreshEntityWithPassengers(Entity entity);
}
