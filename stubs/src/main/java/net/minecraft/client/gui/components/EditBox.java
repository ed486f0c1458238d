// Stand-in for Minecraft's EditBox: a text value with a maximum length; while focused, Backspace
// takes its last character.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Text is always appended at the end here, while Minecraft's EditBox inserts at the cursor,
     * replacing any selection.
     */
    public void insertText(String text) {
        setValue(value + text);
    }

    public boolean canConsumeInput() {
        return visible && isFocused();
    }

    /** Letters come as typed text, not as key presses, so only Backspace is taken here. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput() || event.key() != InputConstants.KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (visible && !value.isEmpty()) {
            graphics.text(font, value, getX() + 4, getY() + 5, 0xFFE0E0E0, true);
        }
    }
}
