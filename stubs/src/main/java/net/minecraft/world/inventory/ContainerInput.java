// Stand-in for Minecraft's ContainerInput (the click kinds); the mod sends PICKUP only.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP
}
