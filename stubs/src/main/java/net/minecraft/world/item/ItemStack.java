// Stand-in for Minecraft 1.21.1: a stack of an item with its count and data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.components);
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public void releaseUsing(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity user, int timeLeft) {
        if (!isEmpty())
            getItem().releaseUsing(this, level, user, timeLeft);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty())
            return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        // An undamaged damageable item still counts as unstackable here; Minecraft stacks it when
        // its stack size allows.
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        T value = updater.apply(getOrDefault(type, fallback));
        set(type, value);
        return value;
    }

    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public net.minecraft.world.food.FoodProperties getFoodProperties(net.minecraft.world.entity.LivingEntity entity) {
        return get(net.minecraft.core.component.DataComponents.FOOD);
    }

    public int getEnchantmentValue() {
        return getItem().getEnchantmentValue();
    }

    public boolean isDamageableItem() {
        // No UNBREAKABLE check here; in Minecraft that component makes an item not damageable.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        // Not capped at getMaxDamage here, unlike Minecraft, which clamps the stored value to
        // 0..max.
        return Math.max(0, getOrDefault(DataComponents.DAMAGE, 0));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public Component getHoverName() {
        // Ignores CUSTOM_NAME and ITEM_NAME, which Minecraft's getHoverName prefers over the
        // translated item name.
        return Component.translatable(getItem().getDescriptionId());
    }

    // ---- enchantments and saving ----

    public net.minecraft.world.item.enchantment.ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
    }

    public void enchant(Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment, int level) {
        var mutable = new net.minecraft.world.item.enchantment.ItemEnchantments.Mutable(getEnchantments());
        mutable.set(enchantment, Math.max(level, mutable.toImmutable().getLevel(enchantment)));
        set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }

    /** Item, count and the components the stand-in saves (damage, enchantments, custom data), in a copy of output that it returns. */
    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.Tag output) {
        // An empty stack is written as air here; Minecraft throws when asked to save an empty
        // stack.
        net.minecraft.nbt.CompoundTag tag = ((net.minecraft.nbt.CompoundTag) output).copy();
        tag.putString("id", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", count);
        net.minecraft.nbt.CompoundTag parts = new net.minecraft.nbt.CompoundTag();
        if (isDamaged())
            parts.putInt("minecraft:damage", getDamageValue());
        if (!getEnchantments().isEmpty()) {
            net.minecraft.nbt.CompoundTag levels = new net.minecraft.nbt.CompoundTag();
            for (var e : getEnchantments().keySet())
                levels.putInt(e.getRegisteredName(), getEnchantments().getLevel(e));
            // Levels go straight under this key; Minecraft writes them inside a levels entry.
            parts.put("minecraft:enchantments", levels);
        }
        if (has(DataComponents.CUSTOM_DATA))
            parts.put("minecraft:custom_data", get(DataComponents.CUSTOM_DATA).copyTag());
        if (!parts.isEmpty())
            tag.put("components", parts);
        return tag;
    }

    public static ItemStack parseOptional(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag tag) {
        Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.tryParse(tag.getString("id")));
        // Any positive count is accepted and only damage, enchantments and custom data are read;
        // Minecraft's codec limits count to 1–99 and reads every component.
        if (item == null || tag.getInt("count") <= 0)
            return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        net.minecraft.nbt.CompoundTag parts = tag.getCompound("components");
        if (parts.contains("minecraft:damage"))
            stack.setDamageValue(parts.getInt("minecraft:damage"));
        net.minecraft.nbt.CompoundTag levels = parts.getCompound("minecraft:enchantments");
        var lookup = registries.lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        for (String id : levels.getAllKeys())
            lookup.get(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ENCHANTMENT,
                    net.minecraft.resources.ResourceLocation.parse(id))).ifPresent(h -> stack.enchant(h, levels.getInt(id)));
        if (parts.contains("minecraft:custom_data"))
            net.minecraft.world.item.component.CustomData.set(DataComponents.CUSTOM_DATA, stack, parts.getCompound("minecraft:custom_data"));
        return stack;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
