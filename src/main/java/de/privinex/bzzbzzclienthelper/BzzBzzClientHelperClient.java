/*
 * Sets the mod up once at client start and then runs it from a single end-of-tick callback. Config
 * is loaded first because the controllers, HUD elements and screens all receive the same BzzConfig
 * instance, so a toggle changed in the config screen reaches each of them without a reload.
 * Waypoints are loaded before any controller is built, so the first tick already sees the saved
 * list. Each tick drains the three key mappings first and then ticks the sorter, placement, death
 * marker, beam, fullbright and durability controllers in that fixed order.
 */
package de.privinex.bzzbzzclienthelper;

import com.mojang.blaze3d.platform.InputConstants;

import de.privinex.bzzbzzclienthelper.config.BzzConfig;
import de.privinex.bzzbzzclienthelper.hud.DurabilityWarning;
import de.privinex.bzzbzzclienthelper.hud.FullbrightController;
import de.privinex.bzzbzzclienthelper.hud.InspectorHud;
import de.privinex.bzzbzzclienthelper.hud.StatusHud;
import de.privinex.bzzbzzclienthelper.hud.WaypointCompassHud;
import de.privinex.bzzbzzclienthelper.inventory.InventorySorter;
import de.privinex.bzzbzzclienthelper.placement.AccurateBlockPlacementController;
import de.privinex.bzzbzzclienthelper.ui.BzzConfigScreen;
import de.privinex.bzzbzzclienthelper.ui.WaypointScreen;
import de.privinex.bzzbzzclienthelper.waypoint.DeathMarkerController;
import de.privinex.bzzbzzclienthelper.waypoint.WaypointBeamController;
import de.privinex.bzzbzzclienthelper.waypoint.WaypointChatBridge;
import de.privinex.bzzbzzclienthelper.waypoint.WaypointManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Client entrypoint: loads config and waypoints, creates the controllers, registers the keys N, M
 * and O, and drives everything from the end of each client tick.
 */
public final class BzzBzzClientHelperClient implements ClientModInitializer {
    public static final String MOD_ID = "bzzbzzclienthelper";

    /**
     * Static so the config screen opened from the tick callback and other classes reach the one
     * instance; it is set only in onInitializeClient and is null before that runs.
     */
    public static BzzConfig CONFIG;
    /**
     * Static so callers outside this class, such as the tests, can ask the sorter whether a job is
     * still running; it is ticked from the callback below.
     */
    public static InventorySorter SORTER;

    @Override
    public void onInitializeClient() {
        // Has to come first: every constructor and register call below is handed this instance.
        CONFIG = BzzConfig.load();

        WaypointManager waypoints = new WaypointManager(CONFIG);
        waypoints.load();

        SORTER = new InventorySorter(CONFIG);
        AccurateBlockPlacementController placement = new AccurateBlockPlacementController(CONFIG);
        DeathMarkerController deathMarkers = new DeathMarkerController(waypoints);
        WaypointBeamController beams = new WaypointBeamController(waypoints, CONFIG);
        FullbrightController fullbright = new FullbrightController(CONFIG);
        DurabilityWarning durabilityWarning = new DurabilityWarning(CONFIG);

        WaypointChatBridge.register(waypoints);
        InspectorHud.register(CONFIG);
        WaypointCompassHud.register(waypoints, CONFIG);
        StatusHud.register(CONFIG);

        KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "main"));
        KeyMapping saveWaypointKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.bzzbzzclienthelper.save_waypoint", InputConstants.Type.KEYSYM, InputConstants.KEY_N, category));
        KeyMapping openWaypointsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.bzzbzzclienthelper.open_waypoints", InputConstants.Type.KEYSYM, InputConstants.KEY_M, category));
        KeyMapping openConfigKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.bzzbzzclienthelper.open_config", InputConstants.Type.KEYSYM, InputConstants.KEY_O, category));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick yields true once per queued press, so the while loop handles every
            // press of N since the last tick and each one adds the current position once.
            while (saveWaypointKey.consumeClick()) {
                waypoints.addCurrentPosition(client, null);
            }
            while (openWaypointsKey.consumeClick()) {
                client.setScreenAndShow(new WaypointScreen(Component.literal("Bzz Bzz Waypoints"), null, waypoints));
            }
            while (openConfigKey.consumeClick()) {
                client.setScreenAndShow(new BzzConfigScreen(Component.literal("Bzz Bzz Config"), null, CONFIG));
            }

            // Controllers run after the keys, so a waypoint saved by N in this tick is already in
            // the manager when the death marker and beam controllers tick.
            SORTER.tick(client);
            placement.tick(client);
            deathMarkers.tick(client);
            beams.tick(client);
            fullbright.tick(client);
            durabilityWarning.tick(client);
        });
    }

    /**
     * Shows a system message to the local player only; nothing is sent to the server.
     */
    public static void sendLocalMessage(Minecraft client, String message) {
        // Does nothing on the title screen or before a world is joined, when there is no player to
        // show the text to.
        if (client == null || client.player == null) return;
        client.player.sendSystemMessage(Component.literal(message));
    }
}
