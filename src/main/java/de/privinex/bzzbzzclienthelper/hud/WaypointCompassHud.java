package de.privinex.bzzbzzclienthelper.hud;

import de.privinex.bzzbzzclienthelper.BzzBzzClientHelperClient;
import de.privinex.bzzbzzclienthelper.config.BzzConfig;
import de.privinex.bzzbzzclienthelper.waypoint.Waypoint;
import de.privinex.bzzbzzclienthelper.waypoint.WaypointManager;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Compass strip in the top left HUD area, above the place where InspectorHud docks: the visible
 * waypoints of this world and dimension, and with Compass Players the locator bar's players, placed
 * by their direction relative to where the player faces.
 */
public final class WaypointCompassHud {
    /**
     * The strip spans 240x36 px from (6,6). Waypoints use the row at TOP+4 and players the row at
     * TOP+20, each with its label 8 px lower.
     */
    private static final int LEFT = 6;
    private static final int TOP = 6;
    private static final int WIDTH = 240;
    private static final int HEIGHT = 36;
    /**
     * Caps the player markers taken from the locator bar.
     */
    private static final int MAX_PLAYERS = 8;

    private WaypointCompassHud() {
    }

    public static void register(WaypointManager waypoints, BzzConfig config) {
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath(BzzBzzClientHelperClient.MOD_ID, "waypoint_compass"), (context, tickCounter) -> {
            // A render error only skips the compass that frame.
            try {
                render(context, waypoints, config);
            } catch (Throwable ignored) {
            }
        });
    }

    private static void render(GuiGraphicsExtractor context, WaypointManager waypoints, BzzConfig config) {
        if (!config.showHud || !config.showWaypointCompass) return;
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || client.level == null || client.font == null) return;

        // center = 6 + 240/2 = 126; the yellow tick there marks straight ahead.
        int center = LEFT + WIDTH / 2;
        context.fill(LEFT, TOP, LEFT + WIDTH, TOP + HEIGHT, 0xA00A0C10);
        context.fill(center, TOP, center + 1, TOP + 4, 0xFFFFD45A);

        float yaw = client.player.getYRot();
        for (Waypoint wp : waypoints.currentWorldVisible(client)) {
            double dx = wp.x - client.player.getX();
            double dz = wp.z - client.player.getZ();
            // Rounded to whole metres for the label.
            double dist = Math.sqrt(WaypointManager.distanceSq(client.player, wp));
            // A null or blank name shows as "Unnamed".
            String name = wp.name == null || wp.name.isBlank() ? "Unnamed" : wp.name;
            drawMarker(context, client, relativeYaw(yawTowards(dx, dz), yaw), name + " " + Math.round(dist) + "m", wp.color, TOP + 4);
        }

        if (!config.showCompassPlayers) return;
        for (VanillaLocatorBridge.Marker marker : VanillaLocatorBridge.collect(client, MAX_PLAYERS)) {
            // A known position wins over the azimuth, which the locator bar sends for far players.
            double targetYaw = marker.hasWorldPos
                    ? yawTowards(marker.x - client.player.getX(), marker.z - client.player.getZ())
                    : Math.toDegrees(marker.azimuth);
            drawMarker(context, client, relativeYaw(targetYaw, yaw), config.showCompassPlayerNames ? marker.name : "", 0xFFFFFFFF, TOP + 20);
        }
    }

    /**
     * Markers beyond 90 degrees to either side are pinned to the strip's edge.
     */
    private static void drawMarker(GuiGraphicsExtractor context, Minecraft client, double relativeYaw, String label, int color, int y) {
        double clamped = Math.max(-90.0D, Math.min(90.0D, relativeYaw));
        // Maps -90..90 degrees onto ±114 px around the centre. At 45 degrees the offset is
        // round(0.5 * 114) = 57, so x = 183; positive values lie to the right.
        int x = LEFT + WIDTH / 2 + (int) Math.round(clamped / 90.0D * (WIDTH / 2 - 6));
        // Shifted 3 px so the glyph centres on x.
        context.text(client.font, "▼", x - 3, y, color, true);
        if (!label.isEmpty()) {
            context.text(client.font, label, x - client.font.width(label) / 2, y + 8, 0xFFE8EDF4, true);
        }
    }

    /**
     * Yaw in the player's convention: 0 faces south (+Z), 90 west (-X).
     */
    private static double yawTowards(double dx, double dz) {
        // A target at +Z gives atan2(0, 1) = 0; a target at -X gives atan2(1, 0) = 90.
        return Math.toDegrees(Math.atan2(-dx, dz));
    }

    private static double relativeYaw(double targetYaw, double playerYaw) {
        // Java's % keeps the dividend's sign, giving (-360, 360); the two steps fold that into
        // [-180, 180). Example: target 170, player -170 gives 340, which becomes -20.
        double rel = (targetYaw - playerYaw) % 360.0D;
        if (rel >= 180.0D) rel -= 360.0D;
        if (rel < -180.0D) rel += 360.0D;
        return rel;
    }
}
