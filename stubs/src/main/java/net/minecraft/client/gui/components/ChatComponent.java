// Stand-in for Minecraft 1.21.1: the chat box; it keeps its messages, newest first.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<GuiMessage> allMessages = new ArrayList<>();

    public void addMessage(Component message) {
        // No 100-message limit here, and addedTime is always 0.
        allMessages.add(0, new GuiMessage(0, message, null, null));
    }

    public List<GuiMessage> messagesNewestFirst() {
        return allMessages;
    }

    public void clearMessages(boolean clearSentHistory) {
        allMessages.clear();
    }

    public void rescaleChat() {
    }
}
