package com.solsanor.level.goal;

import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.RegisterEntityAttributes;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public final class BlockBreakHelper {

    private BlockBreakHelper() {}

    // ==================================================================
    // 1. MEMÓRIA COMPARTILHADA
    // ==================================================================
    // UUID do Zumbi -> Lista de BlockPos que ele precisa quebrar
    private static final Map<UUID, List<BlockPos>> SHARED_MEMORY = new ConcurrentHashMap<>();
    private static final int MAX_MEMORY = 10;

    public static List<BlockPos> getRememberedTargets(Mob mob) {
        // Any lookup creates an empty list for the mob, and it stays until clearMemory. The
        // copy-on-write list allows concurrent reads during removal.
        return SHARED_MEMORY.computeIfAbsent(mob.getUUID(), k -> new CopyOnWriteArrayList<>());
    }

    public static void rememberTarget(Mob mob, BlockPos pos) {
        if (pos == null) return;
        List<BlockPos> targets = getRememberedTargets(mob);
        // An immutable copy is stored so that a mutable position reused by the caller cannot
        // change the stored entry.
        BlockPos immutable = pos.immutable();
        
        // Duplicates are ignored before eviction, so remembering a known position never pushes out
        // the oldest one. The list holds at most MAX_MEMORY positions, oldest first.
        if (!targets.contains(immutable)) {
            if (targets.size() >= MAX_MEMORY) {
                targets.remove(0); // Remove o mais antigo
            }
            targets.add(immutable);
        }
    }

    /**
     * Remove da memória os blocos que já foram quebrados ou destruídos
     * (posições que agora são ar).
     */
    public static void cleanupExpiredRememberedTargets(Mob mob) {
        List<BlockPos> targets = getRememberedTargets(mob);
        targets.removeIf(pos -> mob.level().getBlockState(pos).isAir());
    }

    public static void clearMemory(Mob mob) {
        SHARED_MEMORY.remove(mob.getUUID());
    }

    // ==================================================================
    // 2. MATEMÁTICA DE VELOCIDADE
    // ==================================================================

    /**
     * Calcula quantos ticks são necessários para o zumbi quebrar o bloco, considerando
     * a ferramenta, os efeitos e o atributo de breaker speed.
     */
    public static int computeTickToBreak(Mob mob, BlockPos pos, BlockState state, ItemStack tool) {
        float hardness = state.getDestroySpeed(mob.level(), pos);
        if (hardness <= 0.0f) return 1; // Bloco de quebra instantânea (ou dureza negativa)

        float digSpeed = getDigSpeed(mob, state, tool);
        double breakerSpeedAttr = mob.getAttributeValue(RegisterEntityAttributes.BREAKER_SPEED);
        if (breakerSpeedAttr <= 0.0D) breakerSpeedAttr = 0.01D; // Evita atributo nulo ou negativo
        
        // Progresso por tick; o bloco quebra quando o progresso acumulado chega a 1.0
        double speedPerTick = (digSpeed / hardness) * breakerSpeedAttr;
        
        // Example: hardness 2.0, digSpeed 1.0 (bare hand) and attribute 0.25 give 0.125 per tick,
        // which is 8 ticks. With the 0.01 floor, hardness 50 and a bare hand take about 5000
        // ticks.
        return Mth.ceil(1.0D / speedPerTick); // Ticks até acumular o progresso total
    }

    public static float getDigSpeed(Mob mob, BlockState state, ItemStack tool) {
        float speed = tool.isEmpty() ? 1.0F : tool.getDestroySpeed(state);

        // Efficiency only applies when the tool already beats bare hands, and it adds level
        // squared plus 1: level 3 adds 10. The level is read from the main-hand item.
        if (speed > 1.0F) {
            int efficiencyLevel = EnchantmentHelper.getItemEnchantmentLevel(
                mob.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.EFFICIENCY),
                mob.getMainHandItem()
            );
            if (efficiencyLevel > 0) {
                speed += efficiencyLevel * efficiencyLevel + 1;
            }
        }

        if (MobEffectUtil.hasDigSpeed(mob)) {
            // Haste amplifier 0 multiplies by 1.2, and amplifier 1 by 1.4.
            speed *= 1.0F + (MobEffectUtil.getDigSpeedAmplification(mob) + 1) * 0.2F;
        }

        if (mob.hasEffect(MobEffects.DIG_SLOWDOWN)) {
            int amp = mob.getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier();
            // Amplifier 3 and above all use the same 0.00081 factor.
            float reduce = switch (amp) {
                case 0 -> 0.3F;
                case 1 -> 0.09F;
                case 2 -> 0.0027F;
                default -> 0.00081F;
            };
            speed *= reduce;
        }

        if (mob.isEyeInFluid(FluidTags.WATER)) {
            Holder<Enchantment> aqua = mob.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.AQUA_AFFINITY);
            if (EnchantmentHelper.getItemEnchantmentLevel(aqua, mob.getMainHandItem()) <= 0) {
                speed /= 5.0F;
            }
        }

        return speed;
    }

    // ==================================================================
    // 3. VACUUM LOOT & INVENTÁRIO VIRTUAL
    // ==================================================================

    public static void dropBlockLoot(ServerLevel level, Mob mob, BlockPos pos, BlockState state, ItemStack tool) {
        LootParams.Builder builder = new LootParams.Builder(level)
            .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
            .withParameter(LootContextParams.TOOL, tool)
            .withOptionalParameter(LootContextParams.THIS_ENTITY, mob);

        List<ItemStack> drops = state.getDrops(builder);
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);

        // When no inventory is available, the rolled drops are discarded and nothing is spawned.
        if (inv == null) return;

        for (ItemStack drop : drops) {
            // Itens úteis vão direto para o inventário virtual; o excedente e o resto caem no chão
            if (ZombieVirtualInventory.isUsefulItem(drop)) {
                int remaining = inv.addItem(drop);
                if (remaining > 0) {
                    // The dropped entity carries a copy sized to the leftover count returned by
                    // addItem.
                    ItemStack overflow = drop.copy();
                    overflow.setCount(remaining);
                    level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, overflow));
                }
            } else {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
            }
        }
        inv.saveToNBT(); // Persiste o inventário
    }

    // ==================================================================
    // 4. DESTRAVE E COLLISIONS
    // ==================================================================
    
    private static final Map<UUID, Vec3> LAST_POSITIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> LAST_POSITION_TICKS = new ConcurrentHashMap<>();

    public static boolean isStuck(Mob mob) {
        if (mob.getTarget() == null) return false;
        // With a target, finished navigation counts as stuck right away.
        if (mob.getNavigation().isDone()) return true;
        
        Vec3 lastPos = LAST_POSITIONS.get(mob.getUUID());
        int lastTick = LAST_POSITION_TICKS.getOrDefault(mob.getUUID(), 0);
        
        // 2.25 is 1.5 squared. Moving more than 1.5 blocks from the anchor resets it. The mob
        // counts as stuck after staying within that radius for 60 or more ticks.
        if (lastPos == null || mob.distanceToSqr(lastPos) > 2.25D) {
            LAST_POSITIONS.put(mob.getUUID(), mob.position());
            LAST_POSITION_TICKS.put(mob.getUUID(), mob.tickCount);
            return false;
        }
        return (mob.tickCount - lastTick) >= 60;
    }

    // Destrave rápido — detecta colisão horizontal contínua (mob trombando na parede)
    // sem esperar 60t do isStuck lento. Usa contador por mob em par com isStuck.
    private static final Map<UUID, Integer> COLLISION_TICKS = new ConcurrentHashMap<>();
    private static final int FAST_STUCK_TICKS = 20; // 1 segundo de colisão contínua

    public static boolean isStuckFast(Mob mob) {
        if (mob.getTarget() == null) return false;
        if (mob.getNavigation().isDone()) return true;

        // Colisão horizontal contínua = mob tentando mover mas não consegue
        if (mob.horizontalCollision) {
            // Counts calls, not ticks. The 20-call threshold assumes one call per tick. While
            // colliding, isStuck is not called, so its anchor is not updated.
            int ticks = COLLISION_TICKS.getOrDefault(mob.getUUID(), 0) + 1;
            COLLISION_TICKS.put(mob.getUUID(), ticks);
            return ticks >= FAST_STUCK_TICKS;
        }

        // Resetar contador se não colide
        COLLISION_TICKS.remove(mob.getUUID());

        // Fallback: posição não muda
        return isStuck(mob);
    }

    /**
     * Reseta o tracking de colisão para um mob.
     */
    public static void clearCollisionTracking(Mob mob) {
        COLLISION_TICKS.remove(mob.getUUID());
    }

    /**
     * Acha o bloco sólido na frente imediata do mob em linha reta.
     * Returna NULL se nada encontrado. Não toca avoid cache nem mutex.
     *
     * @param level     server level
     * @param mob       zumbi
     * @param maxDist   distância em blocos pra olhar à frente
     * @param maxHeight quantos níveis verticais (alturas) olhar
     */
    public static BlockPos findFrontObstacle(ServerLevel level, Mob mob, int maxDist, int maxHeight) {
        if (level == null || mob == null || !mob.isAlive()) return null;
        // Direção de look reduzida ao sinal de cada eixo horizontal
        Vec3 lookDir = mob.getLookAngle();
        // Each nonzero look component becomes ±1, so a slightly angled look such as (0.99, 0,
        // 0.05) scans diagonally as (1, 1). Each step of dist then moves one cell on both axes.
        int dx = (int) Math.signum(lookDir.x);
        int dz = (int) Math.signum(lookDir.z);
        // Se olhando na vertical, usa facing direto
        if (dx == 0 && dz == 0) {
            dx = mob.getDirection().getStepX();
            dz = mob.getDirection().getStepZ();
        }
        BlockPos origin = mob.blockPosition();
        // Scans from the feet up to the mob's height, capped at maxHeight and at least 1. A
        // 1.95-tall mob checks 2 levels.
        int maxY = Math.max(1, Math.min(maxHeight, Mth.ceil(mob.getBbHeight())));
        for (int dist = 1; dist <= Math.max(1, maxDist); dist++) {
            // Nearer columns are checked first, and within a column the lowest level is checked
            // first, so the nearest, lowest blocking block is returned.
            for (int dy = 0; dy < maxY; dy++) {
                BlockPos checkPos = origin.offset(dx * dist, dy, dz * dist);
                BlockState state = level.getBlockState(checkPos);
                // Snow blocks, snow layers and replaceable blocks are never reported as obstacles,
                // even when they block motion.
                if (!state.isAir()
                        && state.blocksMotion()
                        && !state.is(Blocks.SNOW)
                        && !(state.getBlock() instanceof SnowLayerBlock)
                        && !state.canBeReplaced()) {
                    return checkPos.immutable();
                }
            }
        }
        return null;
    }

    public static void clearStuckTracking(Mob mob) {
        LAST_POSITIONS.remove(mob.getUUID());
        LAST_POSITION_TICKS.remove(mob.getUUID());
    }
}
