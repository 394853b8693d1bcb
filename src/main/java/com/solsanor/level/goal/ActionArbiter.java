package com.solsanor.level.goal;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Mob;

/**
 * Resolve o conflito entre drivers de ação que disputam o controlo do mesmo mob
 * (pickup / build / break / loot / fly / climb). Cada driver faz check
 * com priority antes de iniciar uma ação; um driver com priority menor NÃO assume
 * enquanto o vencedor atual tiver claim activo.
 * <p>
 * A priority é por mob (UUID). Tick global limpa claims expirados via cleanup().
 */
public final class ActionArbiter {

    /**
     * A higher tier wins. NONE has tier 0, so a NONE claim never blocks any other driver.
     */
    public enum Driver {
        /** Nenhum driver activo. */
        NONE(0),
        /** Apanhar ItemEntity. */
        PICKUP(600),
        /** Subir um bloco (ClimbObstacle). */
        JUMP(650),
        /** Hover seguindo TowerBuild/Bridge. */
        BUILD_FOLLOW(700),
        /** Loot de chest/barrel/armor. */
        LOOT(720),
        /** Partir bloco (BreakBlock/BreakLeaves). */
        BREAK(760),
        /** Climbing unificado. */
        CLIMB(800),
        /** Montar chest boat. */
        RIDE(850),
        /** Construção (Block/Tower/Bridge). */
        BUILD(900),
        /** Vôo com Elytra. */
        FLY(950);

        public final int tier;
        Driver(int t) { tier = t; }
    }

    /** Map de UUID → driver activo + timestamp de claim. */
    private static final Map<UUID, Entry> CLAIMS = new ConcurrentHashMap<>();
    /** Sticky age: depois deste #ticks, um driver de igual priority pode substituir o claim. */
    private static final long STICKY_TICKS = 30;
    /** Limpeza periódica para evitar memory leak. */
    private static final long STALE_LIMIT = 600;

    /**
     * Game time when the claim was taken, or 0 when the mob has no level.
     */
    private record Entry(Driver driver, long acquiredGameTime) {}

    private ActionArbiter() {}

    /**
     * @return TRUE se o candidato NÃO deve assumir agora porque outro driver
     *         de maior priority tem claim, ou de igual priority com claim recente.
     *         FALSE se pode tomar (sem claim, claim pelo mesmo driver, claim de
     *         menor priority, ou claim antigo de igual priority).
     */
    public static boolean isBlockedByOther(Mob mob, Driver candidate) {
        if (mob == null || candidate == null) return false;
        Entry e = CLAIMS.get(mob.getUUID());
        if (e == null) return false;
        if (e.driver() == candidate) return false; // mesmo dono
        long now = mob.level() != null ? mob.level().getGameTime() : 0;
        long age = now - e.acquiredGameTime();
        // Tiers are all distinct and a driver matching the claim owner already returned above, so
        // this branch only matters if two drivers are given the same tier.
        if (e.driver().tier == candidate.tier) {
            // Mesma priority: idade >= STICKY permite substituir
            return age < STICKY_TICKS;
        }
        // Priority diferente: maior gana sempre
        return e.driver().tier > candidate.tier;
    }

    /**
     * Tenta claim. Retorna true se o driver pode actuar AGORA:
     *  - Sem claim anterior → novo claim
     *  - Claim pelo mesmo driver → renova
     *  - Claim de outro driver mais baixo → substitui
     *  - Claim recente do mesmo nível → recusa
     */
    public static boolean tryClaim(Mob mob, Driver driver) {
        if (mob == null || driver == null) return false;
        if (isBlockedByOther(mob, driver)) return false;

        long now = mob.level() != null ? mob.level().getGameTime() : 0;
        // Renewing with the current game time keeps an active driver's claim from being dropped by
        // cleanup and restarts the sticky window for equal tiers.
        CLAIMS.put(mob.getUUID(), new Entry(driver, now));
        return true;
    }

    /**
     * Mantém o claim se já for do mesmo driver (sem renovar o timestamp);
     * caso contrário sobrepõe o claim atual sem verificar priority.
     */
    public static void ensureClaim(Mob mob, Driver driver) {
        if (mob == null || driver == null) return;
        // The timestamp is not renewed here. A claim held only through ensureClaim is therefore
        // dropped by cleanup once it is older than STALE_LIMIT, even while the driver is still
        // acting.
        if (owns(mob, driver)) return; // já temos
        long now = mob.level() != null ? mob.level().getGameTime() : 0;
        CLAIMS.put(mob.getUUID(), new Entry(driver, now));
    }

    public static boolean owns(Mob mob, Driver driver) {
        if (mob == null || driver == null) return false;
        Entry e = CLAIMS.get(mob.getUUID());
        return e != null && e.driver() == driver;
    }

    public static void release(Mob mob, Driver driver) {
        if (mob == null || driver == null) return;
        Entry e = CLAIMS.get(mob.getUUID());
        // Only the current owner can release. A driver that already lost the claim cannot clear
        // the winner's entry.
        if (e != null && e.driver() == driver) {
            CLAIMS.remove(mob.getUUID());
        }
    }

    public static void remove(Mob mob) {
        // Drops the claim whatever driver holds it.
        if (mob != null) CLAIMS.remove(mob.getUUID());
    }

    /** Limpa entries muito antigos (memory leak — mob que saiu sem dispose). */
    public static void cleanup(long gameTime) {
        // Claims older than 600 ticks (30 seconds at 20 ticks per second) are removed, counting
        // from the last tryClaim or ensureClaim that wrote them.
        CLAIMS.entrySet().removeIf(en -> gameTime - en.getValue().acquiredGameTime() > STALE_LIMIT);
    }
}
