/*
 * Draws a HUD layer in the top-left corner: a pulsing day counter and, when the money display is
 * enabled, a balance line and a short underline whose width breathes. Both pulses are driven by
 * the wall clock rather than by game ticks or frame count.
 */
package com.solsanor.client.render.hud;

import com.solsanor.api.EodAPI;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.ModUtils;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;

public class ScreenLabelHud {


    public static final LayeredDraw.Layer OVERLAY = ScreenLabelHud::render;
    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while the GUI is hidden, while any screen is open, or when the HUD is
        // switched off in config.
        if (mc.options.hideGui || mc.screen != null || !ConfigData.ScreenConfigData.showHud) {
            return;
        }
        Font font = mc.font;
        long time = System.currentTimeMillis();
        // Both waves are mapped into 0..1. sine has a period of about 1.9 seconds and flash about
        // 0.63 seconds.
        float sine = (float) Math.sin(time / 300.0) * 0.5f + 0.5f;
        float flash = (float) Math.sin(time / 100.0) * 0.5f + 0.5f;

        int startX = 10;
        int startY = 10;
        int spacing = 12;


        // Alpha runs from 200 to 255 and goes into the top byte of the ARGB color.
        int dayAlpha = (int)(200 + 55 * sine);
        int dayColor = (dayAlpha << 24) | 0xE6CF00;
        Component dayText = Component.translatable("solsanor.hud.day", AllSyncValue.Instance.day);
        graphics.drawString(font, dayText, startX, startY, dayColor, true);


        // Returning here also skips the underline drawn at the end.
        if (!ConfigData.ScreenConfigData.enable_show_money) return;

        float money = EodAPI.getOfMoney();
        String moneyValStr =String.format("%.1f",money);
        if (money < 10) {
            int r = (int)(150 + 105 * flash);
            int moneyFinalColor = (0xFF << 24) | (r << 16) | (0x32 << 8) | 0x32;
            // nextInt(2) - 1 yields -1 or 0. The warning therefore jitters one pixel left, only
            // near the peak of the flash wave and only while a level is loaded.
            int shakeX = (mc.level != null && flash > 0.8) ? (ModUtils.random.nextInt(2) - 1) : 0;
            Component moneyWarning = Component.translatable("solsanor.hud.low_balance")
                    .append(" ")
                    .append(Component.translatable("solsanor.hud.money"))
                    .append(moneyValStr)
                    .append(Component.translatable("solsanor.hud.currency_unit"));

            graphics.drawString(font, moneyWarning, startX + shakeX, startY + spacing, moneyFinalColor, true);
        } else {
            Component moneyText = Component.translatable("solsanor.hud.money").withStyle(s -> s.withColor(0xAAAAAA))
                    .append(Component.literal(moneyValStr).withStyle(s -> s.withColor(0xFFAA00)))
                    .append(Component.translatable("solsanor.hud.currency_unit").withStyle(s -> s.withColor(0xAAAAAA)));

            // The white base color is overridden by the colors set on each part of the component.
            graphics.drawString(font, moneyText, startX, startY + spacing, 0xFFFFFFFF, true);
        }

        int lineWidth = (int)(30 + 10 * sine);
        graphics.fill(startX, startY + spacing * 2 + 2, startX + lineWidth, startY + spacing * 2 + 3, 0x88FFFFFF);
    }
}
