// Stand-in for Minecraft 1.21.1: one chat line.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public record GuiMessage(int addedTime, Component content, Object signature, Object tag) {
}
