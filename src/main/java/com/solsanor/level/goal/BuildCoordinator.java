package com.solsanor.level.goal;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Coordena múltiplos zumbis trabalhando em estruturas similares.
 * Evita que vários zumbis tentem colocar o mesmo bloco ao mesmo tempo.
 */
public class BuildCoordinator {
    
    // Grid de 4x4x4 para coordenação
    private static final Map<Long, UUID> BUILD_LEADERS = new ConcurrentHashMap<>();
    private static final Map<Long, Long> LEADER_EXPIRY = new ConcurrentHashMap<>();
    private static final long LEADER_TIMEOUT = 100L; // 5 segundos para continuar construindo
    
    /**
     * X/Z 24 bits, Y 16 bits
     */
    private static long gridHash(BlockPos pos) {
        // Arithmetic shift floors negative coordinates into the correct cell: x = -1 lands in cell
        // -1, which is stored as 0xFFFFFF after masking. Twenty-four bits cover the world's X/Z
        // range in 4-block cells.
        long x = (pos.getX() >> 2) & 0xFFFFFFL; // 24 bits
        long y = (pos.getY() >> 2) & 0xFFFFL;   // 16 bits
        long z = (pos.getZ() >> 2) & 0xFFFFFFL; // 24 bits
        return (x << 40) | (y << 24) | z;
    }
    
    /**
     * Tenta se tornar líder construindo nesta região
     * @return true se conseguiu se tornar líder
     */
    public static boolean tryBecomeLeader(UUID zombieId, BlockPos targetPos, long gameTime) {
        long hash = gridHash(targetPos);
        
        // Verificar se já tem líder
        UUID currentLeader = BUILD_LEADERS.get(hash);
        if (currentLeader != null && !currentLeader.equals(zombieId)) {
            // Já existe um líder diferente
            // Verificar se o timeout expirou
            Long expiry = LEADER_EXPIRY.get(hash);
            // A different zombie can take over only after the leader's last claim is more than 100
            // ticks old. With no expiry recorded, the current leader keeps the region.
            if (expiry != null && gameTime - expiry > LEADER_TIMEOUT) {
                // Timeout expirou, alguém mais pode tomar liderança
                BUILD_LEADERS.put(hash, zombieId);
                LEADER_EXPIRY.put(hash, gameTime);
                return true;
            }
            return false;
        }
        
        // Sem líder, podemos nos tornar
        BUILD_LEADERS.put(hash, zombieId);
        LEADER_EXPIRY.put(hash, gameTime);
        return true;
    }
    
    /**
     * Verifica se este zumbi é o líder desta região
     */
    public static boolean isLeader(UUID zombieId, BlockPos targetPos) {
        return zombieId.equals(BUILD_LEADERS.get(gridHash(targetPos)));
    }
    
    /**
     * Libera liderança (quando terminar ou morrer)
     */
    public static void releaseLeadership(UUID zombieId, BlockPos targetPos) {
        long hash = gridHash(targetPos);
        // Removes the leader and its expiry only if it is this zombie, so another zombie's release
        // leaves the leader's claim to expire.
        if (BUILD_LEADERS.remove(hash, zombieId)) {
            LEADER_EXPIRY.remove(hash);
        }
    }
    
    /**
     * Limpeza de lideranças expiradas
     */
    public static void cleanupExpired(long gameTime) {
        // The leader is removed together with its expiry so that both maps stay paired by cell.
        LEADER_EXPIRY.entrySet().removeIf(entry -> {
            if (gameTime - entry.getValue() > LEADER_TIMEOUT) {
                BUILD_LEADERS.remove(entry.getKey());
                return true;
            }
            return false;
        });
    }
}
