// Stand-in for bunkercore: a built settings structure: its groups of entries, in order.
package org.com.bunkercore.packer.model;

import java.util.List;
import java.util.Map;

public record ConfigStructure(String id, String modId, String name, String description, Map<String, List<StructureEntry>> groups) {
}
