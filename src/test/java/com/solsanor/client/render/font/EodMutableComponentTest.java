/*
 * Checks the bracket markup parser and the conversion of any IEodComponent to a vanilla mutable
 * component, reading each result back as a plain string. The expected strings show that parse
 * drops the bracket characters and keeps the text between and around them. They also show that
 * toMinecraftMutable puts the component's own contents first, followed by its siblings.
 */
package com.solsanor.client.render.font;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.util.FormattedCharSequence;
import org.junit.jupiter.api.Test;

/** Job 12's markup: the chat messages' bracket markup parsed into text, and turned back into game text. */
class EodMutableComponentTest {
    @Test
    void parsesBracketGroups() {
        // An opening bracket with no closing one at the end of the input is dropped, leaving the
        // space before it.
        assertEquals("Day 3 begins ", EodMutableComponent.parse("Day 3 begins [").getString());
        assertEquals("Run and hide", EodMutableComponent.parse("[Run] and [hide]").getString());
    }

    @Test
    void otherComponentsConvertWithTheirSiblingsOnce() {
        IEodComponent other = new IEodComponent() {
            public boolean hasGradient() { return false; }
            public String getEodVersion() { return ""; }
            public Style getStyle() { return Style.EMPTY; }
            public ComponentContents getContents() { return PlainTextContents.create("Day "); }
            public List<Component> getSiblings() { return List.of(Component.literal("3")); }
            public FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.EMPTY; }
        };
        assertEquals("Day 3", other.toMinecraftMutable().getString());
    }
}
