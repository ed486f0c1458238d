package de.privinex.bzzbzzclienthelper.hud;

import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import java.util.ArrayList;
import java.util.List;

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
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath("bzzbzzclienthelper", "status_hud"), (context, tickCounter) -> {
            try {
                render(context, config);
            } catch (Throwable ignored) {
            }
        });
    }

    private static void render(GuiGraphicsExtractor context, BzzConfig config) {
        if (!config.showHud) return;
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || client.level == null || client.font == null) return;

        List<String> lines = new ArrayList<>();
        if (config.fullbrightEnabled && config.showFullbrightHud) {
            lines.add("Fullbright");
        }
        if (config.lightLevelHudWarning) {
            int light = client.level.getMaxLocalRawBrightness(client.player.blockPosition());
            // Same rule as the inspector's "Monster Spawn" line: only light level 0 allows spawns.
            if (light >= 0 && light <= 0) {
                lines.add("Dunkler Bereich: Monster-Spawn möglich (Licht " + light + ")");
            }
        }

        int width = client.getWindow().getGuiScaledWidth();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int color = line.startsWith("Dunkler") ? 0xFFFF6363 : 0xFFFFD45A;
            context.text(client.font, line, width - client.font.width(line) - 6, 6 + i * 10, color, true);
        }
    }
}
