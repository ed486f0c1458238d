/*
 * Listens to both player chat and game messages. Any text containing the BZZ-WP marker goes to
 * WaypointParser. A recognized waypoint is copied to the clipboard in share format and a local
 * notice is shown; nothing is added to the waypoint list until the user imports from the
 * clipboard. Each call to register adds another pair of listeners.
 */
package de.privinex.bzzbzzclienthelper.waypoint;

import de.privinex.bzzbzzclienthelper.BzzBzzClientHelperClient;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class WaypointChatBridge {
    private WaypointChatBridge() {}

    public static void register(WaypointManager manager) {
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, timestamp) -> {
            Minecraft client = Minecraft.getInstance();
            if (client == null || client.player == null) return;
            tryRead(manager, client, message);
        });

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            Minecraft client = Minecraft.getInstance();
            if (client == null || client.player == null) return;
            tryRead(manager, client, message);
        });
    }

    private static void tryRead(WaypointManager manager, Minecraft client, Component message) {
        String text = message.getString();
        // A cheap substring test skips the regex for ordinary messages.
        if (text == null || !text.contains("[BZZ-WP]")) return;

        // Shared text holds no world key, so the receiver's current world is used.
        WaypointParser.tryParseSharedWaypoint(text, WaypointManager.worldKey(client))
                .ifPresent(wp -> {
                    client.keyboardHandler.setClipboard(wp.toShareString());
                    BzzBzzClientHelperClient.sendLocalMessage(client, "BZZ-Waypoint im Chat erkannt und in die Zwischenablage kopiert. Im Waypoint-Menü: Import Clipboard.");
                });
    }
}
