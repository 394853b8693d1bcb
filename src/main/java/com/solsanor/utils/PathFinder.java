package com.solsanor.utils;

import com.solsanor.utils.type.BlockKind;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Incremental bridge and stair planner. The path is planned one step (one block along the
 * longer horizontal axis, and one up or down toward the target's height) at a time. Each step is
 * a set of packets: the floor to stand on (BLOCK) and the room for a two-block mob (AIR). The
 * packets are handed out one by one; once all of a step are done (doneCheck), the start moves to
 * the step's end and onMove hears of it.
 */
public class PathFinder {
    private static final int MAX_STEPS = 64;
    private final BiConsumer<BlockPos, BlockPos> onMove;
    private final Predicate<Map<Integer, BlockPacket>> doneCheck;
    private final Map<Integer, BlockPacket> step = new LinkedHashMap<>();
    private BlockPos current;
    private BlockPos next;
    private BlockPos target;
    private int index;
    private int steps;
    private boolean done = true;

    public PathFinder(BiConsumer<BlockPos, BlockPos> onMove, Predicate<Map<Integer, BlockPacket>> doneCheck) {
        this.onMove = onMove;
        this.doneCheck = doneCheck;
    }

    public void start(BlockPos from, BlockPos to) {
        current = from;
        target = to;
        steps = 0;
        done = false;
        plan();
    }

    public boolean isDone() {
        return done;
    }

    public BlockPacket getBlock() {
        return done ? BlockPacket.EMPTY : step.get(index);
    }

    /** Moves to the next packet; past the last one, the step ends if all its packets are done, else it is walked again. */
    public void next() {
        if (done || ++index < step.size()) return;
        index = 0;
        if (!doneCheck.test(step)) return;
        BlockPos old = current;
        current = next;
        steps++;
        onMove.accept(old, current);
        plan();
    }

    public void stop() {
        done = true;
        step.clear();
    }

    private void plan() {
        step.clear();
        index = 0;
        int dx = target.getX() - current.getX(), dz = target.getZ() - current.getZ(), dy = target.getY() - current.getY();
        if ((dx == 0 && dz == 0) || steps >= MAX_STEPS) {
            stop();
            return;
        }
        Direction dir = Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST) : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        next = current.relative(dir).offset(0, Integer.signum(dy), 0);
        if (dy > 0) add(current.above(2), BlockKind.AIR);
        add(next.below(), BlockKind.BLOCK);
        add(next, BlockKind.AIR);
        add(next.above(), BlockKind.AIR);
        if (dy < 0) add(next.above(2), BlockKind.AIR);
    }

    private void add(BlockPos pos, BlockKind kind) {
        step.put(step.size(), new BlockPacket(pos, kind));
    }
}
