// Stand-in for Minecraft 1.21.1: net.minecraft.locale.Language (the current language's key -> text map).
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * One instance is current ({@link #getInstance()}); {@link #inject(Language)} replaces it, as the
 * game does when the resources reload. The stand-in builds a language from JSON lang files on the
 * class path ({@link #loadFromClasspath(String...)}, e.g. "assets/solsanor/lang/en_us.json"),
 * later files overriding earlier ones. The starting language is empty: every key shows as itself.
 */
public class Language {
    // As the game's loader does: %d, %.1f, %2$d ... in a lang file become %s, %2$s.
    private static final Pattern UNSUPPORTED_FORMAT_PATTERN = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");

    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> storage;

    public Language(Map<String, String> storage) {
        this.storage = Map.copyOf(storage);
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** A language of the given class path JSON files (missing files are skipped). */
    public static Language loadFromClasspath(String... resourcePaths) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        Map<String, String> map = new HashMap<>();
        for (String path : resourcePaths) {
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in != null) loadFromJson(in, map);
            } catch (IOException e) {
                throw new IllegalStateException("Couldn't read language file " + path, e);
            }
        }
        return new Language(map);
    }

    /** Reads a {"key": "text", ...} lang file into the map. */
    public static void loadFromJson(InputStream stream, Map<String, String> output) {
        Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String text = UNSUPPORTED_FORMAT_PATTERN.matcher(entry.getValue().getAsString()).replaceAll("%$1s");
            output.put(entry.getKey(), text);
        }
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return storage.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return storage.containsKey(key);
    }

    /** The text's pieces with their styles, left to right. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, content) -> {
            parts.add(FormattedCharSequence.forward(content, style));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }
}
