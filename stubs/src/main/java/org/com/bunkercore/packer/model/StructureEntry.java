// Stand-in for bunkercore: one field of a settings structure (key, widget type, label, default, meta).
package org.com.bunkercore.packer.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class StructureEntry {
    public final String key, type, label;
    public final Object defaultValue;
    public final Map<String, Object> meta = new LinkedHashMap<>();

    public StructureEntry(String key, String type, String label, Object defaultValue) {
        this.key = key;
        this.type = type;
        this.label = label;
        this.defaultValue = defaultValue;
    }

    public StructureEntry putMeta(String name, Object value) {
        meta.put(name, value);
        return this;
    }
}
