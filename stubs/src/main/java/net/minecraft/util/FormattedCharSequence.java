// Stand-in for Minecraft 1.21.1: net.minecraft.util.FormattedCharSequence (styled text ready for drawing).
package net.minecraft.util;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Feeds each code point with its style to the sink; false if the sink stopped it. */
    boolean accept(FormattedCharSink sink);

    /**
     * The text's code points in order. Legacy '§' codes are applied to the style and not emitted,
     * as the game's font does (§r goes back to the given style).
     */
    static FormattedCharSequence forward(String text, Style style) {
        if (text.isEmpty()) return EMPTY;
        return sink -> {
            Style current = style;
            int i = 0;
            while (i < text.length()) {
                int cp = text.codePointAt(i);
                if (cp == ChatFormatting.PREFIX_CODE && i + 1 < text.length()) {
                    ChatFormatting format = ChatFormatting.getByCode(text.charAt(i + 1));
                    if (format != null) {
                        current = format == ChatFormatting.RESET ? style : current.applyLegacyFormat(format);
                    }
                    i += 2;
                    continue;
                }
                if (!sink.accept(i, current, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return switch (parts.size()) {
            case 0 -> EMPTY;
            case 1 -> parts.get(0);
            default -> sink -> {
                for (FormattedCharSequence part : parts) {
                    if (!part.accept(sink)) return false;
                }
                return true;
            };
        };
    }
}
