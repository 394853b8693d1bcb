// Stand-in for Minecraft 1.21.1: the text renderer's measures (6 pixels a character, 9 a line).
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts 6 pixels here; Minecraft sums each glyph's own width.
        return net.minecraft.ChatFormatting.stripFormatting(text).length() * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.length() * 6;
    }
}
