// Stand-in for bunkercore: builds a settings structure group by group.
package org.com.bunkercore.packer.builder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.packer.model.StructureEntry;

public class ConfigStructureBuilder {
    private final String id, modId;
    private String name = "", description = "", group = "";
    private final Map<String, List<StructureEntry>> groups = new LinkedHashMap<>();

    public ConfigStructureBuilder(String id, String modId) {
        this.id = id;
        this.modId = modId;
    }

    public ConfigStructureBuilder name(String name) {
        this.name = name;
        return this;
    }

    public ConfigStructureBuilder description(String description) {
        this.description = description;
        return this;
    }

    public ConfigStructureBuilder startGroup(String group) {
        this.group = group;
        groups.computeIfAbsent(group, g -> new ArrayList<>());
        return this;
    }

    public ConfigStructureBuilder endGroup() {
        group = "";
        return this;
    }

    private ConfigStructureBuilder add(StructureEntry entry) {
        groups.computeIfAbsent(group, g -> new ArrayList<>()).add(entry);
        return this;
    }

    private ConfigStructureBuilder number(String key, String type, String label, Object def, Object min, Object max) {
        return add(new StructureEntry(key, type, label, def).putMeta("min", min).putMeta("max", max));
    }

    public ConfigStructureBuilder addBoolean(String key, String label, boolean def) {
        return add(new StructureEntry(key, "boolean", label, def));
    }

    public ConfigStructureBuilder addInt(String key, String label, int def, int min, int max) {
        return number(key, "int", label, def, min, max);
    }

    public ConfigStructureBuilder addLong(String key, String label, long def, long min, long max) {
        return number(key, "long", label, def, min, max);
    }

    public ConfigStructureBuilder addFloat(String key, String label, float def, float min, float max) {
        return number(key, "float", label, def, min, max);
    }

    public ConfigStructureBuilder addCollapsibleGroup(String key, String label, List<StructureEntry> children) {
        return add(new StructureEntry(key, "collapsible_group", label, new LinkedHashMap<>()).putMeta("children", children));
    }

    public ConfigStructureBuilder addDynamicGroup(String key, String label, String description, List<StructureEntry> childTemplate, String templateId) {
        return add(new StructureEntry(key, "dynamic_group", label, new ArrayList<>()).putMeta("description", description)
                .putMeta("templateId", templateId).putMeta("childTemplate", childTemplate));
    }

    public ConfigStructure build() {
        return new ConfigStructure(id, modId, name, description, groups);
    }
}
