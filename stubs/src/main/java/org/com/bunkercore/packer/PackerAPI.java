// Stand-in for bunkercore: the packer keeps the settings structures mods register (the config screens show them).
package org.com.bunkercore.packer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.com.bunkercore.packer.builder.ConfigStructureBuilder;
import org.com.bunkercore.packer.model.ConfigStructure;

public class PackerAPI {
    private static final PackerAPI INSTANCE = new PackerAPI();
    private final Map<String, ConfigStructure> structures = new LinkedHashMap<>();

    public static PackerAPI getInstance() {
        return INSTANCE;
    }

    public ConfigStructureBuilder defineStructure(String id, String modId) {
        return new ConfigStructureBuilder(id, modId);
    }

    public void registerStructure(ConfigStructure structure) {
        structures.put(structure.id(), structure);
    }

    public Map<String, ConfigStructure> getStructures() {
        return structures;
    }
}
