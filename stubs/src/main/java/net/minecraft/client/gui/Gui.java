// Stand-in for Minecraft 1.21.1: the in-game HUD with its chat and the layers mods register.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.ChatComponent;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    public final LayeredDraw layers = new LayeredDraw();

    public ChatComponent getChat() {
        return chat;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        layers.render(graphics, deltaTracker);
    }
}
