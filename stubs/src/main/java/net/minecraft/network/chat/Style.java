// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.Style (colour, formats and click event of a text; immutable).
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/**
 * This stub keeps no hover event, insertion or font, unlike the game's Style.
 */
public class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null);

    @Nullable
    final TextColor color;
    @Nullable
    final Boolean bold;
    @Nullable
    final Boolean italic;
    @Nullable
    final Boolean underlined;
    @Nullable
    final Boolean strikethrough;
    @Nullable
    final Boolean obfuscated;
    @Nullable
    final ClickEvent clickEvent;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
                  @Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
    }

    private static Style create(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
                                @Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable ClickEvent clickEvent) {
        Style style = new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
        return style.equals(EMPTY) ? EMPTY : style;
    }

    @Nullable
    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public boolean isItalic() {
        return italic == Boolean.TRUE;
    }

    public boolean isStrikethrough() {
        return strikethrough == Boolean.TRUE;
    }

    public boolean isUnderlined() {
        return underlined == Boolean.TRUE;
    }

    public boolean isObfuscated() {
        return obfuscated == Boolean.TRUE;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    @Nullable
    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withColor(@Nullable TextColor color) {
        return Objects.equals(this.color, color) ? this : create(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    public Style withColor(@Nullable ChatFormatting format) {
        return withColor(format != null ? TextColor.fromLegacyFormat(format) : null);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(@Nullable Boolean bold) {
        return Objects.equals(this.bold, bold) ? this : create(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    public Style withItalic(@Nullable Boolean italic) {
        return Objects.equals(this.italic, italic) ? this : create(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    public Style withUnderlined(@Nullable Boolean underlined) {
        return Objects.equals(this.underlined, underlined) ? this : create(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    public Style withStrikethrough(@Nullable Boolean strikethrough) {
        return Objects.equals(this.strikethrough, strikethrough) ? this : create(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    public Style withObfuscated(@Nullable Boolean obfuscated) {
        return Objects.equals(this.obfuscated, obfuscated) ? this : create(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    public Style withClickEvent(@Nullable ClickEvent clickEvent) {
        return Objects.equals(this.clickEvent, clickEvent) ? this : create(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    /** A colour replaces the colour, a format turns on, RESET clears everything. */
    public Style applyFormat(ChatFormatting format) {
        TextColor c = color;
        Boolean b = bold, i = italic, s = strikethrough, u = underlined, o = obfuscated;
        switch (format) {
            case OBFUSCATED -> o = true;
            case BOLD -> b = true;
            case STRIKETHROUGH -> s = true;
            case UNDERLINE -> u = true;
            case ITALIC -> i = true;
            case RESET -> {
                return EMPTY;
            }
            default -> c = TextColor.fromLegacyFormat(format);
        }
        return create(c, b, i, u, s, o, clickEvent);
    }

    /** As a '§' code inside a string applies: a colour also clears the formats. */
    public Style applyLegacyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return create(TextColor.fromLegacyFormat(format), false, false, false, false, false, clickEvent);
        }
        return applyFormat(format);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        // Each format is applied in turn, so formats after a RESET still take effect here (RESET
        // then BOLD gives a bold style), while the game's applyFormats returns EMPTY as soon as it
        // meets RESET.
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return style;
    }

    /** This style over a parent: what this style leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return create(color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Style s)) return false;
        return Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(clickEvent, s.clickEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    @Override
    public String toString() {
        // Flags print here as name=true or name=false, while the game prints a set flag as its
        // bare name and a cleared one as !name.
        StringBuilder sb = new StringBuilder("{");
        if (color != null) sb.append("color=").append(color).append(',');
        if (bold != null) sb.append("bold=").append(bold).append(',');
        if (italic != null) sb.append("italic=").append(italic).append(',');
        if (underlined != null) sb.append("underlined=").append(underlined).append(',');
        if (strikethrough != null) sb.append("strikethrough=").append(strikethrough).append(',');
        if (obfuscated != null) sb.append("obfuscated=").append(obfuscated).append(',');
        if (clickEvent != null) sb.append("clickEvent=").append(clickEvent).append(',');
        if (sb.length() > 1) sb.setLength(sb.length() - 1);
        return sb.append('}').toString();
    }
}
