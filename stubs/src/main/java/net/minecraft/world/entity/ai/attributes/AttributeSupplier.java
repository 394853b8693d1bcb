// Stand-in for Minecraft 1.21.1: the attributes an entity type has, with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    /**
     * This holds only base values; Minecraft's supplier holds a whole attribute instance for each
     * attribute.
     */
    final Map<Holder<Attribute>, Double> instances;

    AttributeSupplier(Map<Holder<Attribute>, Double> instances) {
        this.instances = new LinkedHashMap<>(instances);
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = instances.get(attribute);
        if (value == null)
            throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return value;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> instances = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier from) {
            instances.putAll(from.instances);
        }

        public Builder add(Holder<Attribute> attribute) {
            instances.put(attribute, attribute.value().getDefaultValue());
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            instances.put(attribute, value);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return instances.containsKey(attribute);
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(instances);
        }
    }
}
