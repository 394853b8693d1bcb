// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.FormattedText (text that can be walked piece by piece, with styles).
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Walks the plain pieces; a non-empty result from the consumer stops the walk and is returned. */
    <T> Optional<T> visit(ContentConsumer<T> consumer);

    /** Walks the pieces with their resolved styles, starting from the given parent style. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    static FormattedText of(String text) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(ContentConsumer<T> consumer) {
                return consumer.accept(text);
            }

            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return consumer.accept(style, text);
            }
        };
    }

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(content -> {
            sb.append(content);
            return Optional.empty();
        });
        return sb.toString();
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String content);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String content);
    }
}
