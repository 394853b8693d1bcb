// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.TagParser (reads SNBT text, e.g. {Damage:3,display:{Name:'"x"'}}).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * The game's grammar: compounds {k:v,...} (keys bare or quoted), lists [v,...] of one type,
 * arrays [B;..] [I;..] [L;..], strings in " or ' with \ escapes, and bare words typed by their
 * shape: 1b 2s 3 4L 1.5f 2.5d 2.5 true/false, anything else a string.
 */
public class TagParser {
    private static final CommandExceptionType SYNTAX_ERROR = new CommandExceptionType() {
    };
    private static final Pattern DOUBLE_PATTERN_NOSUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PATTERN = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT_PATTERN = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String input;
    private int cursor;

    private TagParser(String input) {
        this.input = input;
    }

    /** Parses one compound; anything but whitespace after it is an error. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readStruct();
        parser.skipWhitespace();
        if (parser.canRead()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(SYNTAX_ERROR, new LiteralMessage(message), input, cursor);
    }

    private boolean canRead() {
        return cursor < input.length();
    }

    private char peek() {
        return input.charAt(cursor);
    }

    private char peek(int offset) {
        return input.charAt(cursor + offset);
    }

    private void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) cursor++;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) {
            throw error("Expected '" + c + "'");
        }
        cursor++;
    }

    private static boolean isQuote(char c) {
        return c == '"' || c == '\'';
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readUnquotedString() {
        int start = cursor;
        while (canRead() && isUnquotedChar(peek())) cursor++;
        return input.substring(start, cursor);
    }

    private String readQuotedString() throws CommandSyntaxException {
        char quote = peek();
        cursor++;
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = input.charAt(cursor++);
            if (escaped) {
                if (c != quote && c != '\\') {
                    cursor--;
                    throw error("Invalid escape sequence '\\" + c + "' in quoted string");
                }
                sb.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) throw error("Expected key");
        return isQuote(peek()) ? readQuotedString() : readUnquotedString();
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        return readTypedValue();
    }

    private Tag readTypedValue() throws CommandSyntaxException {
        skipWhitespace();
        if (canRead() && isQuote(peek())) {
            return StringTag.valueOf(readQuotedString());
        }
        String word = readUnquotedString();
        if (word.isEmpty()) throw error("Expected value");
        return type(word);
    }

    private static Tag type(String word) {
        try {
            if (FLOAT_PATTERN.matcher(word).matches()) return FloatTag.valueOf(Float.parseFloat(word.substring(0, word.length() - 1)));
            if (BYTE_PATTERN.matcher(word).matches()) return ByteTag.valueOf(Byte.parseByte(word.substring(0, word.length() - 1)));
            if (LONG_PATTERN.matcher(word).matches()) return LongTag.valueOf(Long.parseLong(word.substring(0, word.length() - 1)));
            if (SHORT_PATTERN.matcher(word).matches()) return ShortTag.valueOf(Short.parseShort(word.substring(0, word.length() - 1)));
            if (INT_PATTERN.matcher(word).matches()) return IntTag.valueOf(Integer.parseInt(word));
            if (DOUBLE_PATTERN.matcher(word).matches()) return DoubleTag.valueOf(Double.parseDouble(word.substring(0, word.length() - 1)));
            if (DOUBLE_PATTERN_NOSUFFIX.matcher(word).matches()) return DoubleTag.valueOf(Double.parseDouble(word));
            if ("true".equalsIgnoreCase(word)) return ByteTag.ONE;
            if ("false".equalsIgnoreCase(word)) return ByteTag.ZERO;
        } catch (NumberFormatException ignored) {
            // out of range for its type: kept as a string, as the game does
        }
        return StringTag.valueOf(word);
    }

    private CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            int start = cursor;
            String key = readKey();
            if (key.isEmpty()) {
                cursor = start;
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            if (!hasElementSeparator()) break;
            if (!canRead()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private boolean hasElementSeparator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            cursor++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private Tag readList() throws CommandSyntaxException {
        if (cursor + 2 < input.length() && !isQuote(peek(1)) && peek(2) == ';') {
            return readArrayTag();
        }
        return readListTag();
    }

    private ListTag readListTag() throws CommandSyntaxException {
        expect('[');
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        ListTag list = new ListTag();
        int type = -1;
        while (peek() != ']') {
            int start = cursor;
            Tag tag = readValue();
            if (type < 0) {
                type = tag.getId();
            } else if (tag.getId() != type) {
                cursor = start;
                throw error("Can't insert tag of type " + tag.getId() + " into list of type " + type);
            }
            list.add(tag);
            if (!hasElementSeparator()) break;
            if (!canRead()) throw error("Expected value");
        }
        expect(']');
        return list;
    }

    private Tag readArrayTag() throws CommandSyntaxException {
        expect('[');
        int start = cursor;
        char kind = peek();
        cursor += 2; // the type letter and ';'
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        switch (kind) {
            case 'B' -> {
                List<Number> values = readArray(Tag.TAG_BYTE, "byte");
                byte[] data = new byte[values.size()];
                for (int i = 0; i < data.length; i++) data[i] = values.get(i).byteValue();
                return new ByteArrayTag(data);
            }
            case 'I' -> {
                List<Number> values = readArray(Tag.TAG_INT, "int");
                int[] data = new int[values.size()];
                for (int i = 0; i < data.length; i++) data[i] = values.get(i).intValue();
                return new IntArrayTag(data);
            }
            case 'L' -> {
                List<Number> values = readArray(Tag.TAG_LONG, "long");
                long[] data = new long[values.size()];
                for (int i = 0; i < data.length; i++) data[i] = values.get(i).longValue();
                return new LongArrayTag(data);
            }
            default -> {
                cursor = start;
                throw error("Invalid array type '" + kind + "'");
            }
        }
    }

    private List<Number> readArray(byte elementType, String typeName) throws CommandSyntaxException {
        List<Number> values = new ArrayList<>();
        while (peek() != ']') {
            int start = cursor;
            Tag tag = readValue();
            if (tag.getId() != elementType) {
                cursor = start;
                throw error("Can't insert tag of type " + tag.getId() + " into " + typeName + " array");
            }
            values.add(((NumericTag) tag).getAsNumber());
            if (!hasElementSeparator()) break;
            if (!canRead()) throw error("Expected value");
        }
        expect(']');
        return values;
    }
}
