// Stand-in for Minecraft 1.21.1: NBT as a format for Mojang serialization.
package net.minecraft.nbt;

import java.util.Map;

import com.mojang.serialization.DynamicOps;

/**
 * This only builds maps and strings, while the game's NbtOps also creates and reads numbers, lists
 * and other values.
 */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override
    public Tag emptyMap() {
        return new CompoundTag();
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach((k, v) -> tag.put(k.getAsString(), v));
        return tag;
    }
}
