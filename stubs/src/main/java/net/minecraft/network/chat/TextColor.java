// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.TextColor (an RGB text colour, named when it is a legacy colour).
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.serialization.DataResult;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private static final String CUSTOM_COLOR_PREFIX = "#";
    private static final Map<ChatFormatting, TextColor> LEGACY_FORMAT_TO_COLOR = new HashMap<>();
    private static final Map<String, TextColor> NAMED_COLORS = new HashMap<>();

    static {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor()) {
                TextColor color = new TextColor(f.getColor(), f.getName());
                LEGACY_FORMAT_TO_COLOR.put(f, color);
                NAMED_COLORS.put(color.name, color);
            }
        }
    }

    private final int value;
    @Nullable
    private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    private TextColor(int value) {
        this(value, null);
    }

    public int getValue() {
        return value;
    }

    /** The colour's name for a legacy colour ("red"), else "#RRGGBB". */
    public String serialize() {
        return name != null ? name : formatValue();
    }

    private String formatValue() {
        return String.format(Locale.ROOT, "#%06X", value);
    }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return LEGACY_FORMAT_TO_COLOR.get(format);
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    /** "#RRGGBB" or a legacy colour name ("red", "dark_aqua"). */
    public static DataResult<TextColor> parseColor(String color) {
        if (color.startsWith(CUSTOM_COLOR_PREFIX)) {
            try {
                int rgb = Integer.parseInt(color.substring(1), 16);
                return rgb >= 0 && rgb <= 0xFFFFFF
                        ? DataResult.success(fromRgb(rgb))
                        : DataResult.error(() -> "Color value out of range: " + color);
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + color);
            }
        }
        TextColor named = NAMED_COLORS.get(color);
        return named == null ? DataResult.error(() -> "Invalid color name: " + color) : DataResult.success(named);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof TextColor other && value == other.value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
