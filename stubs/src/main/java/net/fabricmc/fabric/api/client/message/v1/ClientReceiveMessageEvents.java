// Stand-in for Fabric API's ClientReceiveMessageEvents.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

/**
 * Only CHAT and GAME; Fabric API also has ALLOW and MODIFY events that can block or change a
 * message.
 */
public final class ClientReceiveMessageEvents {
    public static final Event<Chat> CHAT = EventFactory.createArrayBacked(Chat.class, listeners -> (message, signedMessage, sender, params, timestamp) -> {
        for (Chat listener : listeners) {
            listener.onReceiveChatMessage(message, signedMessage, sender, params, timestamp);
        }
    });

    public static final Event<Game> GAME = EventFactory.createArrayBacked(Game.class, listeners -> (message, overlay) -> {
        for (Game listener : listeners) {
            listener.onReceiveGameMessage(message, overlay);
        }
    });

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface Chat {
        void onReceiveChatMessage(Component message, PlayerChatMessage signedMessage, GameProfile sender, ChatType.Bound params, Instant receptionTimestamp);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }
}
