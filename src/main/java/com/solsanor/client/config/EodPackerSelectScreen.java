/*
 * Config screen that reloads config data and rebuilds the attribute cache each time it
 * initialises, after the parent screen's own setup.
 */
package com.solsanor.client.config;

import com.solsanor.config.ConfigData;
import com.solsanor.event.helper.AttributeHelper;

import net.minecraft.client.gui.screens.Screen;

import org.com.bunkercore.packer.screen.PackerSelectScreen;

public class EodPackerSelectScreen extends PackerSelectScreen {
    public EodPackerSelectScreen(Screen parent) {
        super(parent);
    }

    @Override
    protected void init() {
        super.init();
        ConfigData.readData();
        AttributeHelper.clearAndBuildCache();
    }
}
