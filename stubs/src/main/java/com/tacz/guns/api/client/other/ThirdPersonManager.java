// Stand-in for TaCZ (client): third-person gun-holding animations by name (the renderer is not rebuilt: names only).
package com.tacz.guns.api.client.other;

import java.util.HashSet;
import java.util.Set;

public class ThirdPersonManager {
    private static final Set<String> ANIMATIONS = new HashSet<>();

    public static void registerDefault() {
        ANIMATIONS.add("default");
    }

    /** Stand-in: whether an animation of this name is set up. */
    public static boolean isRegistered(String name) {
        return ANIMATIONS.contains(name);
    }
}
