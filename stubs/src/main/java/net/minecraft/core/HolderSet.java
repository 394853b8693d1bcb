// Stand-in for Minecraft 1.21.1: a set of holders (a tag's or a direct list).
package net.minecraft.core;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);
}
