// Stand-in for NeoForge 21.1: posted when a player tries to sleep; a problem set here refuses the sleep.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CanPlayerSleepEvent extends PlayerEvent {
    private final BlockPos pos;
    private final Player.BedSleepingProblem vanillaProblem;
    private Player.BedSleepingProblem problem;

    public CanPlayerSleepEvent(ServerPlayer player, BlockPos pos, Player.BedSleepingProblem problem) {
        super(player);
        this.pos = pos;
        this.vanillaProblem = problem;
        this.problem = problem;
    }

    public Level getLevel() {
        return super.getEntity().level();
    }

    public BlockPos getPos() {
        return pos;
    }

    public Player.BedSleepingProblem getVanillaProblem() {
        return vanillaProblem;
    }

    public Player.BedSleepingProblem getProblem() {
        return problem;
    }

    public void setProblem(Player.BedSleepingProblem problem) {
        this.problem = problem;
    }
}
