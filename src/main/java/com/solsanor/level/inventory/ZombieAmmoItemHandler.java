/*
 * Adapts a living entity's zombie virtual inventory to NeoForge's IItemHandler so callers can read
 * and take its ammo but never add items. Each call looks up the inventory again from the entity,
 * so a null or dead entity shows zero slots and empty stacks. Extraction reads the slot's stack
 * first, then either returns a resized copy when simulating or asks the inventory to remove the
 * ammo.
 */
package com.solsanor.level.inventory;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes zombie virtual ammo as read-only slots (only capability extraction).
 */
public class ZombieAmmoItemHandler implements IItemHandler {

    private final LivingEntity entity;

    public ZombieAmmoItemHandler(LivingEntity entity) {
        this.entity = entity;
    }

    /**
     * Gets or creates the inventory, so merely querying a live entity may create one.
     */
    private ZombieVirtualInventory inv() {
        if (entity == null || !entity.isAlive()) return null;
        return ZombieVirtualInventory.getOrCreate(entity);
    }

    @Override
    public int getSlots() {
        ZombieVirtualInventory inv = inv();
        return inv != null ? inv.countAmmoSlots() : 0;
    }

    @NotNull
    @Override
    public ItemStack getStackInSlot(int slot) {
        ZombieVirtualInventory inv = inv();
        if (inv == null) return ItemStack.EMPTY;
        ItemStack view = inv.getAmmoStackView(slot);
        return view.isEmpty() ? ItemStack.EMPTY : view;
    }

    @NotNull
    @Override
    public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
        // Returning the whole stack unchanged tells the caller that nothing was inserted.
        return stack;
    }

    @NotNull
    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0) return ItemStack.EMPTY;
        ZombieVirtualInventory inv = inv();
        if (inv == null) return ItemStack.EMPTY;
        ItemStack view = inv.getAmmoStackView(slot);
        if (view.isEmpty()) return ItemStack.EMPTY;
        // Caps the request at the slot's count: asking for 10 from a slot holding 4 gives 4.
        int toExtract = Math.min(amount, view.getCount());
        if (toExtract <= 0) return ItemStack.EMPTY;
        if (simulate) {
            ItemStack out = view.copy();
            out.setCount(toExtract);
            return out;
        }
        // The result count comes from what the inventory reports it removed, not from toExtract.
        int actual = inv.extractAmmoStack(slot, amount);
        if (actual <= 0) return ItemStack.EMPTY;
        ItemStack out = view.copy();
        out.setCount(actual);
        return out;
    }

    @Override
    public int getSlotLimit(int slot) {
        return ZombieVirtualInventory.MAX_STACK_SIZE;
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack) {
        return false;
    }
}
