// Stand-in for NeoForge 21.1 FML: the mods present (solsanor, bunkercore, and TaCZ when the start asks for it).
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /** Stand-in: the loader adds each mod present. */
    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    /** Stand-in: a fresh game starts with no mods. */
    public void clear() {
        mods.clear();
    }
}
