// Stand-in for Minecraft's ClientPacketListener: a sent chat line comes straight back as the
// server broadcasts it, to everyone and so to the sender too.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.waypoints.ClientWaypointManager;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

public class ClientPacketListener {
    private final ClientWaypointManager waypointManager = new ClientWaypointManager();

    public ClientWaypointManager getWaypointManager() {
        return waypointManager;
    }

    public void sendChat(String message) {
        Minecraft client = Minecraft.getInstance();
        GameProfile sender = client.player == null ? null : client.player.getGameProfile();
        String name = sender == null ? "Server" : sender.name();
        standin.Host.CHAT_LOG.add("<" + name + "> " + message);
        ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(Component.literal(message), new PlayerChatMessage(message), sender, new ChatType.Bound(Component.literal(name)), Instant.now());
    }
}
