// Stand-in for the game itself: one process playing singleplayer, as a player does: the loader, an integrated
// server with the overworld, the nether and the end, one operator player, and the client with its HUD and chat.
// The start (Main) and the tests drive it: run a command, step ticks, read the world, the chat and the HUD.
package net.minecraft.client.main;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class Game {
    /** Work other parts of the stand-in do after each server tick (such as delivering payloads). */
    public static final List<Runnable> AFTER_SERVER_TICK = new ArrayList<>();
    private static Game current;
    public final StandInLoader loader = new StandInLoader();
    public final Minecraft client;
    public final MinecraftServer server;
    public final ServerPlayer player;
    private List<String> hud = List.of();
    /** Action-bar (overlay) messages received and not yet read. */
    private final List<String> actionBar = new ArrayList<>();
    private int chatRead;

    private Game(Path runDir, boolean withTacz) {
        current = this;
        System.setProperty("solsanor.rundir", runDir.toAbsolutePath().toString());
        Bootstrap.bootStrap();
        client = new Minecraft();
        loader.load(withTacz);
        server = new MinecraftServer(runDir.resolve("world"));
        ServerLifecycleHooks.handleServerAboutToStart(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), Commands.CommandSelection.INTEGRATED,
                new CommandBuildContext(server.registryAccess())));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
            level.loadEntities();
        }
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        ServerLevel overworld = server.overworld();
        player = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        player.moveTo(0.5, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        server.getPlayerList().getPlayers().add(player);
        overworld.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        client.level = new ClientLevel(overworld);
        client.player = new LocalPlayer(client.level, player);
        client.level.addPlayer(client.player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(client.player));
        server.stepper = this::tick;
        deliverPackets();
    }

    /** Starts the game with the mod in the run folder (config and saved data live there). */
    public static Game start(Path runDir, boolean withTacz) {
        return new Game(runDir, withTacz);
    }

    public static Game current() {
        return current;
    }

    /** Runs the game the given number of ticks: the server tick, packets to the client, then the client tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> false);
            for (Runnable work : AFTER_SERVER_TICK)
                work.run();
            deliverPackets();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            client.runAllTasks();
            client.level.tick(() -> false);
            client.player.tick();
            client.gameRenderer.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            client.gameRenderer.renderLevel(DeltaTracker.ONE);
            GuiGraphics graphics = new GuiGraphics();
            client.gui.render(graphics, DeltaTracker.ONE);
            hud = graphics.drawnText;
        }
    }

    private void deliverPackets() {
        for (Packet<?> packet : List.copyOf(player.connection.sent))
            if (packet instanceof ClientboundSystemChatPacket chat && chat.overlay())
                actionBar.add(net.minecraft.ChatFormatting.stripFormatting(chat.content().getString()));
            else if (packet instanceof ClientboundSystemChatPacket chat)
                client.gui.getChat().addMessage(chat.content());
        player.connection.sent.clear();
    }

    /** Runs a command line as the player types it, as an operator. */
    public void command(String line) {
        CommandSourceStack source = new CommandSourceStack(server, player.serverLevel(), player, player.position(), 4);
        server.getCommands().performPrefixedCommand(source, line);
        server.runAllTasks();
        deliverPackets();
    }

    /** The chat lines received since the last call, oldest first. */
    public List<String> newChatLines() {
        List<GuiMessage> all = chatMessages();
        List<String> lines = new ArrayList<>();
        for (int i = all.size() - chatRead - 1; i >= 0; i--)
            lines.add(net.minecraft.ChatFormatting.stripFormatting(all.get(i).content().getString()));
        chatRead = all.size();
        return lines;
    }

    /** The action-bar lines received since the last call, oldest first. */
    public List<String> newActionBarLines() {
        List<String> lines = List.copyOf(actionBar);
        actionBar.clear();
        return lines;
    }

    public List<GuiMessage> chatMessages() {
        return client.gui.getChat().messagesNewestFirst();
    }

    /** The text the HUD drew on the last client tick. */
    public List<String> hudText() {
        return hud;
    }

    /** Logs out and stops the server, saving the world. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAllChunks();
        ServerLifecycleHooks.handleServerStopped(server);
    }
}
