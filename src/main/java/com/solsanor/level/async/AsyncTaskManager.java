package com.solsanor.level.async;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/**
 * Centralized async task manager with per-entity task tracking and cleanup.
 * 
 * Features:
 * - Small thread pool (2 core, 4 max threads)
 * - Per-entity task tracking via ConcurrentHashMap
 * - Cancellation of an entity's pending tasks
 * - Graceful shutdown handling
 */
public final class AsyncTaskManager {
    
    // Shared thread pool for async work. shutdown ends it and reset puts a new one in its place.
    private static volatile ThreadPoolExecutor EXECUTOR;
    
    static {
        // Daemon threads keep the pool from holding the JVM open. Every worker has the same name.
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "SolsaNor-Async");
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1); // Slightly lower priority
            t.setUncaughtExceptionHandler((thread, throwable) -> {
                System.err.println("[SolsaNor-Async] Uncaught exception in " + 
                    thread.getName() + ": " + throwable.getMessage());
            });
            return t;
        };
        
        // With a 512-slot queue, threads beyond the core 2 start only once the queue is full. When
        // 4 threads are busy and the queue is full, CallerRunsPolicy runs the task on the
        // submitting thread, which may be the server thread.
        EXECUTOR = new ThreadPoolExecutor(
            2,      // Core pool size
            4,      // Max pool size (only if queue is full)
            30L,    // Keep-alive time for idle threads
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(512), // Bounded queue
            factory,
            new ThreadPoolExecutor.CallerRunsPolicy() // Fallback: run on caller if queue full
        );
        
        // Allow core threads to timeout when idle
        EXECUTOR.allowCoreThreadTimeOut(true);
    }
    
    // Per-entity task tracking
    private static final ConcurrentHashMap<UUID, ConcurrentLinkedQueue<Future<?>>> ENTITY_TASKS = 
        new ConcurrentHashMap<>();
    
    // Metrics
    private static final AtomicInteger TOTAL_SUBMITTED = new AtomicInteger(0);
    private static final AtomicInteger TOTAL_COMPLETED = new AtomicInteger(0);
    private static final AtomicInteger TOTAL_CANCELLED = new AtomicInteger(0);
    
    /**
     * Volatile so a shutdown set on one thread is seen by submitters on other threads.
     */
    private static volatile boolean shutdown = false;
    
    private AsyncTaskManager() {}
    
    /**
     * Submit an async task for a specific entity.
     * Tasks are tracked per-entity so they can be cancelled when the entity is removed.
     * 
     * @param entity The entity this task belongs to
     * @param task The task to execute async
     * @return Future that can be used to check status (null if shutdown or entity is null)
     */
    public static Future<?> submitAsync(Entity entity, Runnable task) {
        // A null return means nothing was queued or tracked.
        if (shutdown || entity == null) return null;
        
        UUID uuid = entity.getUUID();
        TOTAL_SUBMITTED.incrementAndGet();
        
        // Failures are caught and logged, so the future completes normally and get() does not
        // rethrow them. The completed counter rises either way.
        Future<?> future = EXECUTOR.submit(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                System.err.println("[SolsaNor-Async] Task failed for " + uuid + ": " + t.getMessage());
            } finally {
                TOTAL_COMPLETED.incrementAndGet();
                // Clean up from tracking
                removeTaskFromTracking(uuid, null);
            }
        });
        
        // Track the task for cleanup
        trackTask(uuid, future);
        
        return future;
    }
    
    /**
     * Submit a task with a callback to run on the main thread.
     * 
     * @param entity The entity this task belongs to
     * @param server The MC server (for scheduling main-thread callback)
     * @param asyncCompute The async computation (runs in background)
     * @param mainCallback The callback to run on main thread with the result
     */
    public static <T> void submitWithCallback(
            Entity entity,
            MinecraftServer server,
            Supplier<T> asyncCompute,
            Consumer<T> mainCallback) {
        
        if (shutdown || entity == null || server == null) return;
        
        UUID uuid = entity.getUUID();
        TOTAL_SUBMITTED.incrementAndGet();
        
        // A failed compute becomes null. The callback is skipped for a null result or for an
        // entity that is dead or removed.
        CompletableFuture<Void> future = CompletableFuture
            .supplyAsync(() -> {
                try {
                    return asyncCompute.get();
                } catch (Throwable t) {
                    System.err.println("[SolsaNor-Async] Async compute failed for " + uuid + ": " + t.getMessage());
                    return null;
                }
            }, EXECUTOR)
            .thenAccept(result -> {
                // The callback is queued on the server thread so it may touch world state. The
                // entity is rechecked there because it may have been removed while the compute
                // ran.
                server.execute(() -> {
                    try {
                        // Double-check entity is still valid
                        if (entity.isAlive() && !entity.isRemoved() && result != null) {
                            mainCallback.accept(result);
                        }
                    } catch (Throwable t) {
                        System.err.println("[SolsaNor-Async] Main callback failed for " + uuid + ": " + t.getMessage());
                    } finally {
                        TOTAL_COMPLETED.incrementAndGet();
                    }
                });
            });
        
        trackTask(uuid, future);
    }
    
    /**
     * Submit a task with optional result and callback.
     * The callback receives the result as an Optional, empty if the computation failed or returned null.
     */
    public static <T> void submitWithCallbackSafe(
            Entity entity,
            MinecraftServer server,
            Supplier<T> asyncCompute,
            Consumer<Optional<T>> mainCallback) {
        
        if (shutdown || entity == null || server == null) return;
        
        UUID uuid = entity.getUUID();
        TOTAL_SUBMITTED.incrementAndGet();
        
        CompletableFuture<Void> future = CompletableFuture
            .supplyAsync(() -> {
                try {
                    return asyncCompute.get();
                } catch (Throwable t) {
                    System.err.println("[SolsaNor-Async] Async compute failed for " + uuid + ": " + t.getMessage());
                    return null;
                }
            }, EXECUTOR)
            .thenAccept(result -> {
                server.execute(() -> {
                    try {
                        if (entity.isAlive() && !entity.isRemoved()) {
                            // Here a failure or a null result still reaches the callback as an
                            // empty Optional. Only a dead or removed entity skips it.
                            mainCallback.accept(Optional.ofNullable(result));
                        }
                    } catch (Throwable t) {
                        System.err.println("[SolsaNor-Async] Main callback failed for " + uuid + ": " + t.getMessage());
                    } finally {
                        TOTAL_COMPLETED.incrementAndGet();
                    }
                });
            });
        
        trackTask(uuid, future);
    }
    
    /**
     * Submit a task that doesn't belong to a specific entity.
     */
    public static Future<?> submitGlobal(Runnable task) {
        if (shutdown) return null;
        
        TOTAL_SUBMITTED.incrementAndGet();
        
        // Global tasks are never tracked, so cancelAllForEntity and the cancel loop in shutdown do
        // not reach them.
        return EXECUTOR.submit(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                System.err.println("[SolsaNor-Async] Global task failed: " + t.getMessage());
            } finally {
                TOTAL_COMPLETED.incrementAndGet();
            }
        });
    }
    
    /**
     * Cancel all pending async tasks for an entity.
     * Call this when an entity is removed or despawned.
     */
    public static void cancelAllForEntity(UUID uuid) {
        if (uuid == null) return;
        
        // The queue is removed first. Tasks tracked after this point go into a new queue and are
        // not cancelled here.
        ConcurrentLinkedQueue<Future<?>> tasks = ENTITY_TASKS.remove(uuid);
        
        if (tasks == null) return;
        
        int cancelled = 0;
        Future<?> task;
        while ((task = tasks.poll()) != null) {
            if (!task.isDone()) {
                // A task already running is left to finish, yet it is still counted as cancelled.
                task.cancel(false); // Don't interrupt running tasks
                cancelled++;
            }
        }
        
        TOTAL_CANCELLED.addAndGet(cancelled);
    }
    
    /**
     * Cancel all pending async tasks for an entity.
     */
    public static void cancelAllForEntity(Entity entity) {
        if (entity != null) {
            cancelAllForEntity(entity.getUUID());
        }
    }
    
    /**
     * Track a task for an entity.
     */
    private static void trackTask(UUID uuid, Future<?> future) {
        // compute creates at most one queue per entity, and the add runs inside it, so it cannot land
        // in a queue that removeTaskFromTracking is unmapping at the same time.
        ENTITY_TASKS.compute(uuid, (k, tasks) -> {
            ConcurrentLinkedQueue<Future<?>> queue = tasks != null ? tasks : new ConcurrentLinkedQueue<>();
            queue.add(future);
            return queue;
        });
    }
    
    /**
     * Remove completed tasks of an entity from tracking.
     */
    private static void removeTaskFromTracking(UUID uuid, Object placeholder) {
        // computeIfPresent keeps the pruning and unmapping atomic with trackTask's add.
        ENTITY_TASKS.computeIfPresent(uuid, (k, tasks) -> {
            // Remove done tasks
            tasks.removeIf(Future::isDone);
            
            // Clean up empty queues
            return tasks.isEmpty() ? null : tasks;
        });
    }
    
    /**
     * Periodic cleanup of stale task queues.
     * Call this periodically from the main tick.
     */
    public static void cleanupCompletedTasks() {
        // The ConcurrentHashMap iterator is weakly consistent, so entries added during the loop
        // may or may not be visited.
        if (ENTITY_TASKS.isEmpty()) return;
        
        Iterator<Map.Entry<UUID, ConcurrentLinkedQueue<Future<?>>>> it = 
            ENTITY_TASKS.entrySet().iterator();
        
        while (it.hasNext()) {
            Map.Entry<UUID, ConcurrentLinkedQueue<Future<?>>> entry = it.next();
            ConcurrentLinkedQueue<Future<?>> tasks = entry.getValue();
            
            // Remove done tasks
            tasks.removeIf(Future::isDone);
            
            // Remove empty queues
            if (tasks.isEmpty()) {
                it.remove();
            }
        }
    }
    
    /**
     * Shutdown the async system.
     * Call on server stopping.
     */
    public static void shutdown() {
        // The flag is set first so that new submissions return early while pending tasks are being
        // cancelled.
        shutdown = true;
        
        // Cancel all pending tasks
        int totalCancelled = 0;
        for (ConcurrentLinkedQueue<Future<?>> tasks : ENTITY_TASKS.values()) {
            for (Future<?> task : tasks) {
                if (!task.isDone()) {
                    task.cancel(false);
                    totalCancelled++;
                }
            }
        }
        ENTITY_TASKS.clear();
        TOTAL_CANCELLED.addAndGet(totalCancelled);
        
        // Set rejection handler to drop new tasks during shutdown
        EXECUTOR.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        
        // Shutdown executor
        EXECUTOR.shutdown();
        try {
            // Waits up to 5 seconds, then shutdownNow interrupts any workers still running.
            if (!EXECUTOR.awaitTermination(5, TimeUnit.SECONDS)) {
                EXECUTOR.shutdownNow();
                System.err.println("[SolsaNor-Async] Force shutdown: some tasks did not complete in 5s");
            }
        } catch (InterruptedException e) {
            EXECUTOR.shutdownNow();
            // Restores the interrupt status that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
        
        System.out.println("[SolsaNor-Async] Shutdown complete. " +
            "Submitted: " + TOTAL_SUBMITTED.get() + 
            ", Completed: " + TOTAL_COMPLETED.get() +
            ", Cancelled: " + TOTAL_CANCELLED.get());
    }
    
    /**
     * Reset the manager (for server restart).
     */
    public static void reset() {
        // Tracked futures are forgotten, not cancelled. A pool ended by shutdown cannot run tasks
        // again, so a new one with the same settings takes its place for the new server.
        if (EXECUTOR.isShutdown()) {
            EXECUTOR = new ThreadPoolExecutor(2, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(512),
                EXECUTOR.getThreadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());
            EXECUTOR.allowCoreThreadTimeOut(true);
        }
        shutdown = false;
        TOTAL_SUBMITTED.set(0);
        TOTAL_COMPLETED.set(0);
        TOTAL_CANCELLED.set(0);
        ENTITY_TASKS.clear();
    }
    
    /**
     * Get current status for debugging.
     */
    public static String getStatus() {
        // ThreadPoolExecutor gives only approximate active and queued counts while tasks are
        // running.
        return String.format(
            "[SolsaNor-Async] Active: %d, Queued: %d, Tracked entities: %d, " +
            "Submitted: %d, Completed: %d, Cancelled: %d",
            EXECUTOR.getActiveCount(),
            EXECUTOR.getQueue().size(),
            ENTITY_TASKS.size(),
            TOTAL_SUBMITTED.get(),
            TOTAL_COMPLETED.get(),
            TOTAL_CANCELLED.get()
        );
    }
    
    /**
     * Get the number of actively running tasks.
     */
    public static int getActiveTaskCount() {
        return EXECUTOR.getActiveCount();
    }
    
    /**
     * Get the number of tracked entities with pending tasks.
     */
    public static int getTrackedEntityCount() {
        return ENTITY_TASKS.size();
    }
    
    /**
     * Check if the manager is shutdown.
     */
    public static boolean isShutdown() {
        return shutdown;
    }
}
