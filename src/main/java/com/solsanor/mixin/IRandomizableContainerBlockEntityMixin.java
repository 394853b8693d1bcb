package com.solsanor.mixin;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Cast a chest-like block entity to this interface to read its loot table (null once generated).
 */
@Mixin(RandomizableContainerBlockEntity.class)
public interface IRandomizableContainerBlockEntityMixin {
    @Accessor("lootTable")
    ResourceKey<LootTable> getLootTable();
}
