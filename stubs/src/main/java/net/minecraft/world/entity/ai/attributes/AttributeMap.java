// Stand-in for Minecraft 1.21.1: an entity's attribute instances, made on demand from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> {
            if (!supplier.hasAttribute(a))
                return null;
            // Changes are reported nowhere here; Minecraft's map records each changed instance for
            // updating and, if syncable, for client sync.
            AttributeInstance instance = new AttributeInstance(a, i -> {
            });
            instance.setBaseValue(supplier.getBaseValue(a));
            return instance;
        });
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute) != null || supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null)
            throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return instance.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null)
            throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return instance.getBaseValue();
    }

    public Collection<AttributeInstance> getSyncableAttributes() {
        // All created instances are returned here; Minecraft keeps only those whose attribute is
        // client syncable.
        return attributes.values();
    }

    public net.minecraft.nbt.ListTag save() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (AttributeInstance instance : attributes.values())
            if (instance != null)
                list.add(instance.save());
        return list;
    }

    /** Reads saved attributes back; those this entity lacks are passed over. */
    public void load(net.minecraft.nbt.ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag tag = list.getCompound(i);
            net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolder(net.minecraft.resources.ResourceLocation.parse(tag.getString("id")))
                    .map(this::getInstance).ifPresent(instance -> instance.load(tag));
        }
    }
}
