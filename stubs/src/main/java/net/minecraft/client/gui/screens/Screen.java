// Stand-in for Minecraft's Screen: title, size, widgets; drawing draws the widgets, Escape closes
// it and other keys go to the focused widget.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Closes on Escape without asking shouldCloseOnEsc, and makes none of the Tab or arrow
        // focus moves that Minecraft's Screen makes.
        if (event.isEscape()) {
            onClose();
            return true;
        }
        for (GuiEventListener child : children) {
            if (child.isFocused() && child.keyPressed(event)) return true;
        }
        return false;
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }
}
