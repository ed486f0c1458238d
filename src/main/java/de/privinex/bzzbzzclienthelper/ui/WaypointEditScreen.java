/*
 * Edits one waypoint in place: the constructor copies category and colour into fields, the name
 * lives in the EditBox, and only the Save button writes all three back onto the Waypoint and hands
 * it to manager.addOrUpdate. isNew tells onClose whether leaving without saving deletes the
 * waypoint through the manager. Both ways out return to the parent screen.
 */
package de.privinex.bzzbzzclienthelper.ui;

import de.privinex.bzzbzzclienthelper.waypoint.Waypoint;
import de.privinex.bzzbzzclienthelper.waypoint.WaypointManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Name, category and colour of one waypoint. Changes stay in this screen until Save hands the
 * waypoint to the manager; Cancel on a waypoint created for this screen deletes it again.
 */
public final class WaypointEditScreen extends Screen {
    /**
     * Palette cycled by the Farbe button; a colour that is not in this list restarts the cycle at
     * the first entry.
     */
    private static final int[] COLORS = {0xFF4DA6FF, 0xFFFF4040, 0xFF70FF70, 0xFFFFD84D, 0xFFFF8C1A, 0xFFC070FF, 0xFFFFFFFF};

    private final Screen parent;
    private final WaypointManager manager;
    private final Waypoint waypoint;
    /**
     * When true, leaving without Save removes the waypoint from the manager.
     */
    private final boolean isNew;
    private String category;
    private int color;
    private EditBox nameBox;

    public WaypointEditScreen(Component title, Screen parent, WaypointManager manager, Waypoint waypoint, boolean isNew) {
        super(title);
        this.parent = parent;
        this.manager = manager;
        this.waypoint = waypoint;
        this.isNew = isNew;
        // A null or blank category is shown as Custom, and Save then writes Custom back onto the
        // waypoint.
        this.category = waypoint.category == null || waypoint.category.isBlank() ? "Custom" : waypoint.category;
        this.color = waypoint.color;
    }

    @Override
    protected void init() {
        // Left edge of a 300-wide column centred on the screen; for a 400-wide screen x is 50.
        int x = this.width / 2 - 150;
        int top = 40;

        // Init runs again on resize, so the box starts from the name typed so far.
        String name = nameBox == null ? waypoint.name : nameBox.getValue();
        nameBox = new EditBox(this.font, x, top + 14, 300, 20, Component.literal("Name"));
        // Limits names to 64 characters.
        nameBox.setMaxLength(64);
        nameBox.setValue(name == null ? "" : name);
        this.addRenderableWidget(nameBox);

        // Cycles the categories of the manager's filter, without "All".
        this.addRenderableWidget(Button.builder(
                        Component.literal("Kategorie: " + category),
                        btn -> {
                            category = nextCategory(category);
                            btn.setMessage(Component.literal("Kategorie: " + category));
                        })
                .bounds(x, top + 44, 145, 20)
                .build());

        // Only changes the field; the swatch drawn in extractRenderState reads it, so the new
        // colour shows on the next frame.
        this.addRenderableWidget(Button.builder(
                        Component.literal("Farbe"),
                        btn -> color = nextColor(color))
                .bounds(x + 155, top + 44, 145, 20)
                .build());

        this.addRenderableWidget(Button.builder(
                        Component.literal("Save"),
                        btn -> {
                            // A blank name keeps the previous name rather than storing an empty
                            // one.
                            String typed = nameBox.getValue().trim();
                            if (!typed.isEmpty()) {
                                waypoint.name = typed;
                            }
                            waypoint.category = category;
                            waypoint.color = color;
                            // Only here do the edits reach the manager; Cancel or Escape leaves
                            // the waypoint's fields as they were.
                            manager.addOrUpdate(waypoint);
                            // Goes straight to the parent instead of through onClose, so a new
                            // waypoint is kept after saving.
                            Minecraft.getInstance().setScreenAndShow(parent);
                        })
                .bounds(x, top + 80, 145, 20)
                .build());

        this.addRenderableWidget(Button.builder(
                        Component.literal("Cancel"),
                        btn -> this.onClose())
                .bounds(x + 155, top + 80, 145, 20)
                .build());
    }

    @Override
    public void onClose() {
        // Runs for Cancel and also for Escape, which Screen routes to onClose, so both discard a
        // new waypoint.
        if (isNew) {
            manager.delete(waypoint);
        }
        minecraft.setScreenAndShow(parent);
    }

    /**
     * Index 0 is never returned; the match ignores case, the last entry wraps to index 1, and an
     * unknown category also gives index 1. Example: with five filters and the current one at index
     * 4, the result is index 1.
     */
    private static String nextCategory(String current) {
        String[] filters = WaypointScreen.FILTERS;
        for (int i = 1; i < filters.length; i++) {
            if (filters[i].equalsIgnoreCase(current)) {
                return filters[i == filters.length - 1 ? 1 : i + 1];
            }
        }
        return filters[1];
    }

    /**
     * Example: the fourth colour gives the fifth, and the last one wraps to the first through the
     * modulo.
     */
    private static int nextColor(int current) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == current) {
                return COLORS[(i + 1) % COLORS.length];
            }
        }
        return COLORS[0];
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int x = this.width / 2 - 150;
        graphics.text(this.font, this.title.getString(), x, 20, 0xFFFFD84D, true);
        graphics.text(this.font, "Name", x, 44, 0xFFAAAAAA, false);
        // Swatch drawn on top of the Farbe button, in the colour chosen so far.
        graphics.text(this.font, "▌", x + 190, 90, color, true);
        // Read-only position line; this screen never changes the dimension or coordinates.
        graphics.text(this.font, waypoint.dimension + "  " + waypoint.shortPos(), x, 150, 0xFFAAAAAA, false);
    }
}
