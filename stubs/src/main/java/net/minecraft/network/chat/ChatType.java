// Stand-in for Minecraft's ChatType; only its bound form is handed to chat listeners.
package net.minecraft.network.chat;

public final class ChatType {
    private ChatType() {
    }

    public record Bound(Component name) {
    }
}
