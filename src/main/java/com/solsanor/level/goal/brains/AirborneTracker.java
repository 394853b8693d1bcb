/*
 * Remembers, per UUID, when it was marked airborne, in one shared concurrent map where a mark
 * counts for 10 seconds and then expires. tryMark claims a mark, isAirborne checks it and clear
 * drops it.
 */
package com.solsanor.level.goal.brains;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AirborneTracker {
    private static final Map<UUID, Long> AIRBORNE = new ConcurrentHashMap<>();
    private static final long EXPIRE_TIME_MS = 10000;

    private AirborneTracker() {
    }

    public static boolean tryMark(UUID uuid) {
        long now = System.currentTimeMillis();
        AIRBORNE.entrySet().removeIf(entry -> (now - entry.getValue()) > EXPIRE_TIME_MS);
        // True only when no live mark existed, so exactly one caller wins the claim; older marks
        // were purged just above.
        return AIRBORNE.putIfAbsent(uuid, now) == null;
    }

    public static void clear(UUID uuid) {
        AIRBORNE.remove(uuid);
    }

    public static boolean isAirborne(UUID uuid) {
        Long markTime = AIRBORNE.get(uuid);
        if (markTime == null) return false;
        if (System.currentTimeMillis() - markTime > EXPIRE_TIME_MS) {
            AIRBORNE.remove(uuid, markTime);
            return false;
        }
        return true;
    }
}
