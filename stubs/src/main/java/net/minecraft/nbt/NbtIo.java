// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.NbtIo (reading and writing a CompoundTag file).
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * The game's write(CompoundTag, Path) / read(Path) pair, with one difference: the file holds the
 * tag's SNBT text (UTF-8, readable in the run folder) instead of binary NBT. Reading parses it
 * back with TagParser, so a save and a load give an equal tag.
 */
public final class NbtIo {
    private NbtIo() {
    }

    /** Writes the tag to the file (through a temporary file, so a crash never leaves half a file). */
    public static void write(CompoundTag tag, Path path) throws IOException {
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Path temp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(temp, tag.toString(), StandardCharsets.UTF_8);
        Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
    }

    /** The tag in the file, or null when there is no file. */
    @Nullable
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        String text = Files.readString(path, StandardCharsets.UTF_8);
        try {
            return TagParser.parseTag(text);
        } catch (CommandSyntaxException e) {
            throw new IOException("Malformed NBT in " + path + ": " + e.getMessage(), e);
        }
    }
}
