// Stand-in for Minecraft 1.21.1: net.minecraft.util.FormattedCharSink (receives styled code points).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Returns false to stop the iteration. */
    boolean accept(int position, Style style, int codePoint);
}
