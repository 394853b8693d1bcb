// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.contents.TranslatableContents (a language key with arguments).
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/**
 * The text is looked up in {@link Language#getInstance()} at each visit (key, else fallback, else
 * the key itself) and split on %s, %n$s and %%, as the game does; an argument that is a Component
 * keeps its style. A malformed template (any other % code, an argument index out of range) shows
 * as the raw template.
 */
public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final FormattedText TEXT_PERCENT = FormattedText.of("%");
    private static final FormattedText TEXT_NULL = FormattedText.of("null");
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /**
     * The game keeps the split parts and redoes this only when the language instance changes; here
     * every visit repeats the lookup and the parse.
     */
    private List<FormattedText> decompose() {
        Language language = Language.getInstance();
        String template = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        try {
            decomposeTemplate(template, parts);
        } catch (IllegalArgumentException e) {
            return List.of(FormattedText.of(template));
        }
        return parts;
    }

    private void decomposeTemplate(String template, List<FormattedText> parts) {
        Matcher matcher = FORMAT_PATTERN.matcher(template);
        int nextArg = 0;
        int pos = 0;
        while (pos < template.length() && matcher.find(pos)) {
            int start = matcher.start();
            int end = matcher.end();
            if (start > pos) {
                String text = template.substring(pos, start);
                if (text.indexOf('%') != -1) throw new IllegalArgumentException("Stray % in " + template);
                parts.add(FormattedText.of(text));
            }
            String type = matcher.group(2);
            String whole = template.substring(start, end);
            if ("%".equals(type) && "%%".equals(whole)) {
                parts.add(TEXT_PERCENT);
            } else {
                if (!"s".equals(type)) throw new IllegalArgumentException("Unsupported format: '" + whole + "'");
                String index = matcher.group(1);
                int argIndex = index != null ? Integer.parseInt(index) - 1 : nextArg++;
                parts.add(getArgument(argIndex));
            }
            pos = end;
        }
        if (pos < template.length()) {
            String rest = template.substring(pos);
            if (rest.indexOf('%') != -1) throw new IllegalArgumentException("Stray % in " + template);
            parts.add(FormattedText.of(rest));
        }
    }

    private FormattedText getArgument(int index) {
        if (index < 0 || index >= args.length) {
            throw new IllegalArgumentException("Invalid index " + index + " for " + key);
        }
        Object arg = args[index];
        if (arg instanceof Component component) return component;
        return arg == null ? TEXT_NULL : FormattedText.of(arg.toString());
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.visit(consumer, style);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.visit(consumer);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    public String getKey() {
        return key;
    }

    @Nullable
    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof TranslatableContents other && key.equals(other.key) && Objects.equals(fallback, other.fallback)
                && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * key.hashCode() + Objects.hashCode(fallback)) + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "")
                + ", args=" + Arrays.toString(args) + "}";
    }
}
