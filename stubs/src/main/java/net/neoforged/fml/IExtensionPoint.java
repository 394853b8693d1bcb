// Stand-in for NeoForge 21.1 FML: marker of what a mod offers the loader (such as its config screen).
package net.neoforged.fml;

public interface IExtensionPoint {
}
