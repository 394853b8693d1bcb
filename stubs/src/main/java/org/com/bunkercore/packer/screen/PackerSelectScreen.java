// Stand-in for bunkercore: the screen listing the registered settings structures to edit; closing returns to the parent.
package org.com.bunkercore.packer.screen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.com.bunkercore.packer.PackerAPI;
import org.com.bunkercore.packer.model.ConfigStructure;

public class PackerSelectScreen extends Screen {
    protected final Screen parent;
    protected List<ConfigStructure> structures = List.of();

    public PackerSelectScreen(Screen parent) {
        super(Component.literal("Packer"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        structures = List.copyOf(PackerAPI.getInstance().getStructures().values());
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }
}
