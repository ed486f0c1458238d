/*
 * Draws up to two right-aligned status lines on every HUD frame, stacked downward from y 6, and
 * reads the shared config live so a toggle applies on the next frame.
 */
package de.privinex.bzzbzzclienthelper.hud;

import de.privinex.bzzbzzclienthelper.BzzBzzClientHelperClient;
import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Short status lines in the top right HUD corner: the Fullbright text and the dark area warning.
 */
public final class StatusHud {
    private StatusHud() {
    }

    public static void register(BzzConfig config) {
        // Attached before the chat layer, so chat draws over these lines; any Throwable from
        // render is swallowed and only that frame's lines are lost.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath(BzzBzzClientHelperClient.MOD_ID, "status_hud"), (context, tickCounter) -> {
            try {
                render(context, config);
            } catch (Throwable ignored) {
            }
        });
    }

    private static void render(GuiGraphicsExtractor context, BzzConfig config) {
        if (!config.showHud) return;
        Minecraft client = Minecraft.getInstance();
        // Returns early before a world is loaded, when player and level are still null.
        if (client == null || client.player == null || client.level == null || client.font == null) return;

        int width = client.getWindow().getGuiScaledWidth();
        int y = 6;
        // Each drawn line moves y down by 10, so the dark area warning takes y 6 when the
        // Fullbright line is hidden and y 16 when it is shown.
        if (config.fullbrightEnabled && config.showFullbrightHud) {
            y = drawRightAligned(context, client, "Fullbright", 0xFFFFD45A, width, y);
        }
        if (config.lightLevelHudWarning) {
            int light = client.level.getMaxLocalRawBrightness(client.player.blockPosition());
            // Same rule as the inspector's "Monster Spawn" line: only light level 0 allows spawns.
            if (light == 0) {
                drawRightAligned(context, client, "Dunkler Bereich: Monster-Spawn möglich (Licht " + light + ")", 0xFFFF6363, width, y);
            }
        }
    }

    private static int drawRightAligned(GuiGraphicsExtractor context, Minecraft client, String line, int color, int width, int y) {
        // The text starts at the scaled width minus the text width minus a 6-pixel margin; for a
        // 400-wide window and a 60-pixel line it starts at x 334.
        context.text(client.font, line, width - client.font.width(line) - 6, y, color, true);
        return y + 10;
    }
}
