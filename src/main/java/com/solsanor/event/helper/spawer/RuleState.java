package com.solsanor.event.helper.spawer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Live state of one spawn rule. The count is the number of the rule's entities in the world (kept
 * by join/leave and recounts); markSpawned only moves the totals and the last spawn time.
 * Every member is safe to use from several threads.
 */
public class RuleState {
    private final String ruleName;
    private final AtomicInteger count = new AtomicInteger(0);
    private final AtomicLong totalSpawnedEver = new AtomicLong(0L);
    private volatile long lastSpawnTime = 0L;
    private volatile boolean active = false;
    private volatile String lastBlockReason = "None";
    private volatile float currentChance = 0.0f;

    public RuleState(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setCount(int value) {
        count.set(Math.max(0, value));
    }

    public void incrementCurrent() {
        count.incrementAndGet();
    }

    /**
     * Never goes below 0.
     */
    public void decrementCurrent() {
        count.updateAndGet(c -> c > 0 ? c - 1 : 0);
    }

    public int getCount() {
        return count.get();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setBlockReason(String reason) {
        this.lastBlockReason = reason != null ? reason : "None";
    }

    public String getLastBlockReason() {
        return lastBlockReason;
    }

    public void setCurrentChance(float chance) {
        this.currentChance = chance;
    }

    /**
     * Records amount spawns: adds them to the total, stamps the time (epoch milliseconds) and sets
     * the reason to "Success". The live count is left to the join event.
     */
    public void markSpawned(int amount) {
        totalSpawnedEver.addAndGet(amount);
        lastSpawnTime = System.currentTimeMillis();
        lastBlockReason = "Success";
    }

    public long getTotalSpawnedEver() {
        return totalSpawnedEver.get();
    }

    /**
     * Epoch milliseconds of the last spawn, 0 when the rule never spawned.
     */
    public long getLastSpawnTime() {
        return lastSpawnTime;
    }
}
