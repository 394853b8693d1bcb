// Stand-in for NeoForge 21.1 FML: the game's folders, under the run folder (the working directory).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(System.getProperty("solsanor.rundir", ".")).resolve(relative).toAbsolutePath().normalize();
    }
}
