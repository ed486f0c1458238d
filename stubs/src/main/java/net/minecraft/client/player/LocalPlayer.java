// Stand-in for Minecraft's LocalPlayer: its connection and its chat log.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.connection = connection;
    }

    /** Shown in the local chat only; the host keeps the chat log. */
    public void sendSystemMessage(Component message) {
        standin.Host.CHAT_LOG.add(message.getString());
    }
}
