// Stand-in for Minecraft 1.21.1: which players see which chunks (everyone within the view distance).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /**
     * Fixed at 10 in this stub; Minecraft takes the view distance from the server settings.
     */
    public static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        List<ServerPlayer> seeing = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            ChunkPos at = new ChunkPos(player.blockPosition());
            int d = Math.max(Math.abs(at.x - pos.x), Math.abs(at.z - pos.z));
            if (boundaryOnly ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE)
                seeing.add(player);
        }
        return seeing;
    }
}
