// Stand-in for Minecraft 1.21.1: a vanilla packet (the stand-in hands packets to the client as objects).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
