// Stand-in for Minecraft 1.21.1: a screen (menus are not drawn; init runs when it opens).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    protected void init() {
    }

    /** Opens the screen: init runs, as when the game shows it. */
    public void init(net.minecraft.client.Minecraft minecraft, int width, int height) {
        init();
    }

    public void onClose() {
    }
}
