// Stand-in for NeoForge 21.1: extra model data passed to block tesselation.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();
}
