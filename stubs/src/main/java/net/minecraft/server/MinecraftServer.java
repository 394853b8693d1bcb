// Stand-in for Minecraft 1.21.1: the integrated server: its levels, players, commands and tick loop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements java.util.concurrent.Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread serverThread = Thread.currentThread();
    private final Path worldFolder;
    private final long[] tickTimesNanos = new long[100];
    private int tickCount;
    private boolean hardcore;
    /** Stand-in: how /tick step runs the game (set by the game, which also ticks the client). */
    public IntConsumer stepper = ticks -> {
        for (int i = 0; i < ticks; i++)
            tickServer(() -> false);
    };

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END))
            levels.put(key, new ServerLevel(this, key, worldFolder));
    }

    public Path getWorldPath() {
        return worldFolder;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess.Frozen registryAccess() {
        return RegistryAccess.Frozen.INSTANCE;
    }

    public int getTickCount() {
        return tickCount;
    }

    private net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;

    public void setDifficulty(net.minecraft.world.Difficulty difficulty, boolean forced) {
        // Stores the value as given: forced is ignored and nothing is sent to players, whereas the
        // game skips a locked difficulty unless forced, uses hard in hardcore and tells every
        // player.
        this.difficulty = difficulty;
    }

    /** Stand-in: the world's difficulty (the game keeps it in the world data). */
    public net.minecraft.world.Difficulty getDifficulty() {
        return difficulty;
    }

    public boolean isHardcore() {
        return hardcore;
    }

    public void setHardcore(boolean hardcore) {
        this.hardcore = hardcore;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public boolean isRunning() {
        return true;
    }

    @Override
    public void execute(Runnable task) {
        // Always queues, even on the server thread, where the game's execute runs the task at once
        // unless it is already inside a task.
        tasks.add(task);
    }

    public void submit(Runnable task) {
        tasks.add(task);
    }

    public long getAverageTickTimeNanos() {
        long total = 0;
        for (long time : tickTimesNanos)
            total += time;
        return total / tickTimesNanos.length;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), null, Vec3.ZERO, 4);
    }

    public void stepGame(int ticks) {
        stepper.accept(ticks);
    }

    public void tickServer(BooleanSupplier hasTime) {
        long start = System.nanoTime();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTime, this));
        // Queued tasks run inside the tick, after the Pre event; the game runs them between ticks
        // instead.
        Runnable task;
        while ((task = tasks.poll()) != null)
            task.run();
        for (ServerLevel level : levels.values())
            level.tick(hasTime);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTime, this));
        tickTimesNanos[tickCount % tickTimesNanos.length] = System.nanoTime() - start;
    }

    /** Runs the queued tasks now (between ticks, as the server thread would). */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null)
            task.run();
    }

    public void saveAllChunks() {
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Save(level));
            level.save();
        }
    }

    public void broadcastSystemMessage(Component message) {
        playerList.broadcastSystemMessage(message, false);
    }
}
