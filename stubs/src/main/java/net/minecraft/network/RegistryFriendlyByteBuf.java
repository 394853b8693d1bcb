// Stand-in for Minecraft 1.21.1: the byte buffer payloads are written to (the game's one with the registries at
// hand; the stand-in has one set of registries, so nothing more to carry).
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
