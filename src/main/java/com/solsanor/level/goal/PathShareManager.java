package com.solsanor.level.goal;

import com.solsanor.utils.PathFinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Compartilha caminhos entre múltiplos zumbis na mesma região,
 * evitando que cada um recalcule a mesma rota.
 */
public class PathShareManager {
    
    // Cache agrupado por região (instead of direct target)
    private static final Map<Long, PathFinder> SHARED_PATHS = new ConcurrentHashMap<>();
    private static final Map<Long, Long> CACHE_TIMERS = new ConcurrentHashMap<>();
    private static final long CACHE_VALID_TIME = 60L; // 3 segundos
    
    /**
     * Gera um hash de grid de 4x4x4 (X/Z 24 bits, Y 16 bits) a partir da posição
     */
    private static long getGridHash(BlockPos pos) {
        // Widening to long before the shift gives the same cell as shifting the int.
        long x = ((long)pos.getX() >> 2) & 0xFFFFFFL;
        long y = ((long)pos.getY() >> 2) & 0xFFFFL;
        long z = ((long)pos.getZ() >> 2) & 0xFFFFFFL;
        return (x << 40) | (y << 24) | z;
    }
    
    public static PathFinder getSharedPath(BlockPos targetPos, long gameTime) {
        // Every target inside the same 4x4x4 cell maps to one shared path.
        long hash = getGridHash(targetPos);
        
        Long time = CACHE_TIMERS.get(hash);
        // A path is reused only when it is less than 60 ticks old and not yet done.
        if (time != null && gameTime - time < CACHE_VALID_TIME) {
            PathFinder pf = SHARED_PATHS.get(hash);
            if (pf != null && !pf.isDone()) {
                return pf; // Reusar caminho
            }
        }
        return null;
    }
    
    public static void registerPath(BlockPos targetPos, PathFinder pathFinder, long gameTime) {
        long hash = getGridHash(targetPos);
        SHARED_PATHS.put(hash, pathFinder);
        CACHE_TIMERS.put(hash, gameTime);
    }
    
    /**
     * Limpeza periódica
     */
    public static void clearExpired(long gameTime) {
        CACHE_TIMERS.forEach((hash, time) -> {
            // An entry exactly 60 ticks old is neither returned nor removed. Removal while
            // iterating is allowed by ConcurrentHashMap, and the expired path is stopped.
            if (gameTime - time > CACHE_VALID_TIME) {
                CACHE_TIMERS.remove(hash);
                PathFinder pf = SHARED_PATHS.remove(hash);
                if (pf != null) pf.stop();
            }
        });
    }
}
