// Stand-in for Minecraft 1.21.1: the client's copy of the world. In the one-process stand-in it reads the
// integrated server's blocks directly and takes time and weather from the server each tick, as the game's
// packets would.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true);
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return server.getChunk(chunkX, chunkZ);
    }

    @Override
    public List<? extends Player> players() {
        return players;
    }

    public void addPlayer(LocalPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        net.minecraft.client.Minecraft.getInstance().particleEngine.createParticle(this, particle, x, y, z, dx, dy, dz);
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    /** Takes the server's time and weather (the game's time and game-event packets). */
    public void syncFromServer() {
        this.gameTime = server.getGameTime();
        this.dayTime = server.getDayTime();
        this.rainLevel = server.getRainLevel(1.0F);
        this.thunderLevel = server.getThunderLevel(1.0F);
    }

    /** A chunk (re)arrived: the stand-in reads the server's chunks directly, so there is no cache to refresh. */
    public void onChunkLoaded(net.minecraft.world.level.ChunkPos pos) {
    }

    public void tick(BooleanSupplier hasTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTime, this));
        syncFromServer();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTime, this));
    }
}
