// Stand-in for Minecraft's PlayerChatMessage: the unsigned text of a chat line.
package net.minecraft.network.chat;

public record PlayerChatMessage(String text) {
}
