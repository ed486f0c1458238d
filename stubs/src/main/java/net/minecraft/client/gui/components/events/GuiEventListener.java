// Stand-in for Minecraft's GuiEventListener: focus and key presses.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;

public interface GuiEventListener {
    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    default boolean isFocused() {
        return false;
    }
}
