// Stand-in for Minecraft 1.21.1: a level's saved data, read from and written to <world>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = folder.resolve(name + ".dat");
            if (Files.exists(file)) {
                CompoundTag tag = read(file);
                data = factory.deserializer().apply(tag.getCompound("data"), RegistryAccess.ROOT);
            } else
                data = factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        return cache.containsKey(name) || Files.exists(folder.resolve(name + ".dat")) ? computeIfAbsent(factory, name) : null;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty())
                return;
            // The game also stamps a DataVersion beside "data" when it writes; this stub writes
            // only "data".
            CompoundTag tag = new CompoundTag();
            tag.put("data", data.save(new CompoundTag(), RegistryAccess.ROOT));
            write(folder.resolve(name + ".dat"), tag);
            data.setDirty(false);
        });
    }

    private static CompoundTag read(Path file) {
        try {
            return NbtIo.read(file);
        } catch (IOException e) {
            // When the game fails to load a file, it logs the error and starts fresh data; here
            // the failure throws.
            throw new UncheckedIOException(e);
        }
    }

    private static void write(Path file, CompoundTag tag) {
        try {
            Files.createDirectories(file.getParent());
            NbtIo.write(tag, file);
        } catch (IOException e) {
            // When the game fails to write, it logs the error and carries on; here the failure
            // throws.
            throw new UncheckedIOException(e);
        }
    }
}
