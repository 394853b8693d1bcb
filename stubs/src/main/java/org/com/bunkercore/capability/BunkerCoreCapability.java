// Stand-in for bunkercore: a player's named components ("money" is the economy).
package org.com.bunkercore.capability;

import java.util.LinkedHashMap;
import java.util.Map;

public class BunkerCoreCapability {
    private final Map<String, Object> components = new LinkedHashMap<>();

    public BunkerCoreCapability() {
        components.put("money", new EconomyComponent());
    }

    public Object getComponent(String name) {
        return components.get(name);
    }
}
