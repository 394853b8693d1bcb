// Stand-in for Minecraft 1.21.1: the client's own player; it follows the server player's position.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        syncFromServer();
    }

    public void syncFromServer() {
        setPos(serverPlayer.position());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
        setHealth(serverPlayer.getHealth());
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer.isSpectator();
    }

    /**
     * Only copies the server player's state; Minecraft's LocalPlayer handles input and movement
     * here.
     */
    @Override
    public void tick() {
        syncFromServer();
        tickCount++;
    }
}
