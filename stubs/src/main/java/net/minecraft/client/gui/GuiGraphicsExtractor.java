// Stand-in for Minecraft's GuiGraphicsExtractor. A renderer is not rebuilt: these calls draw
// nothing here, and the host's subclass records them.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }
}
