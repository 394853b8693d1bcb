// Stand-in for NeoForge 21.1 FML: the physical side; the stand-in always plays singleplayer on a client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
