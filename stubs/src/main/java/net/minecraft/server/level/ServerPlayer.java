// Stand-in for Minecraft 1.21.1: the server's player, with its connection to the client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public GameType getGameType() {
        return gameType;
    }

    /**
     * This stub always stores the mode and returns true; Minecraft returns false and changes
     * nothing when the player already has that mode.
     */
    public boolean setGameMode(GameType gameType) {
        this.gameType = gameType;
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    /** Tries to sleep in a bed at the position; NeoForge's CanPlayerSleepEvent may refuse it. */
    public Player.BedSleepingProblem startSleepInBed(net.minecraft.core.BlockPos pos) {
        // Only daytime is checked in this stub; Minecraft also refuses sleep when the bed is too
        // far, obstructed, or has monsters nearby.
        Player.BedSleepingProblem problem = level().isDay() ? Player.BedSleepingProblem.NOT_POSSIBLE_NOW : null;
        return net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent(this, pos, problem)).getProblem();
    }

    @Override
    public void tick() {
        super.tick();
    }
}
