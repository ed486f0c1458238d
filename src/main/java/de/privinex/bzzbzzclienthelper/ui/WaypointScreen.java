/*
 * Lists the waypoints of the current world that match a category filter, sorted nearest first and
 * paged seven per page. Each row has buttons to edit, toggle, copy, share or delete it, and a top
 * bar handles creating, importing, sharing and death-marker actions. Actions are delegated to the
 * WaypointManager, and any change reopens a fresh instance with the same parent, page and filter
 * so labels and rows are rebuilt. init builds the buttons and extractRenderState draws the row
 * text; both run the same sortedWaypoints call and the same paging arithmetic, so text rows line
 * up with their buttons.
 */
package de.privinex.bzzbzzclienthelper.ui;

import de.privinex.bzzbzzclienthelper.BzzBzzClientHelperClient;
import de.privinex.bzzbzzclienthelper.waypoint.Waypoint;
import de.privinex.bzzbzzclienthelper.waypoint.WaypointManager;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WaypointScreen extends Screen {
    /**
     * Index 0 matches every waypoint. Every other name is compared case-insensitively against
     * categoryName, so a waypoint whose category is outside this list shows only under "All".
     */
    static final String[] FILTERS = {"All", "Base", "Mine", "Village", "Portal", "Farm", "Death", "Custom"};

    private final Screen parent;
    private final WaypointManager manager;
    /**
     * Only floored at 0; init and extractRenderState clamp it to the last page once the filtered
     * count is known.
     */
    private final int page;
    /**
     * Clamped into 0..FILTERS.length-1 by the constructor, so FILTERS[filter] is always a valid
     * index.
     */
    private final int filter;
    /**
     * Shared by init and extractRenderState: both place row n of a page at y = 140 + n * 24.
     */
    private static final int ROW_H = 24;
    private static final int ROWS_PER_PAGE = 7;

    public WaypointScreen(Component title, Screen parent, WaypointManager manager) {
        this(title, parent, manager, 0, 0);
    }

    /**
     * Opens the given page with filter 0 ("All").
     */
    private WaypointScreen(Component title, Screen parent, WaypointManager manager, int page) {
        this(title, parent, manager, page, 0);
    }

    private WaypointScreen(Component title, Screen parent, WaypointManager manager, int page, int filter) {
        super(title);
        this.parent = parent;
        this.manager = manager;
        this.page = Math.max(0, page);
        this.filter = Math.max(0, Math.min(FILTERS.length - 1, filter));
    }

    @Override
    protected void init() {
        Minecraft client = Minecraft.getInstance();
        // Left edge of a layout about 520 pixels wide; the last row button, Del at x + 480 with
        // width 36, ends at x + 516.
        int x = this.width / 2 - 260;
        int top = 24;

        this.addRenderableWidget(Button.builder(
                        Component.literal("+ New Here"),
                        btn -> {
                            // The manager may return null, and only a created waypoint opens the
                            // edit screen, with this screen as its parent and the trailing true
                            // flag.
                            Waypoint created = manager.createAtCurrentPosition(Minecraft.getInstance(), null);
                            if (created != null) {
                                Minecraft.getInstance().setScreenAndShow(new WaypointEditScreen(Component.literal("Waypoint erstellen"), this, manager, created, true));
                            }
                        })
                .bounds(x, top, 95, 20)
                .build());

        this.addRenderableWidget(Button.builder(
                        Component.literal("Import"),
                        btn -> {
                            // The list may have changed, so the screen is reopened to rebuild rows
                            // and page count.
                            manager.importFromClipboard(Minecraft.getInstance());
                            reopenSamePage();
                        })
                .bounds(x + 100, top, 70, 20)
                .build());

        // Sharing and copying the nearest waypoint leave the list unchanged, so these two buttons
        // do not reopen the screen.
        this.addRenderableWidget(Button.builder(
                        Component.literal("Share Near"),
                        btn -> manager.shareNearest(Minecraft.getInstance()))
                .bounds(x + 175, top, 80, 20)
                .build());

        this.addRenderableWidget(Button.builder(
                        Component.literal("Copy Near"),
                        btn -> manager.copyNearestToClipboard(Minecraft.getInstance()))
                .bounds(x + 260, top, 80, 20)
                .build());

        this.addRenderableWidget(Button.builder(
                        Component.literal("Config"),
                        btn -> Minecraft.getInstance().setScreenAndShow(new BzzConfigScreen(Component.literal("Bzz Bzz Config"), this, BzzBzzClientHelperClient.CONFIG)))
                .bounds(x + 345, top, 70, 20)
                .build());

        this.addRenderableWidget(Button.builder(
                        Component.literal("Close"),
                        btn -> this.onClose())
                .bounds(x + 420, top, 90, 20)
                .build());

        // The label is fixed at init, so the toggle is followed by a reopen to show the new state.
        this.addRenderableWidget(Button.builder(
                        Component.literal(manager.deathMarkerEnabled() ? "Death Marker: ON" : "Death Marker: OFF"),
                        btn -> {
                            manager.toggleDeathMarkers(Minecraft.getInstance());
                            reopenSamePage();
                        })
                .bounds(x, top + 24, 140, 20)
                .build());

        this.addRenderableWidget(Button.builder(
                        Component.literal("Clear Death Points"),
                        btn -> {
                            manager.clearDeathMarkers(Minecraft.getInstance());
                            reopenSamePage();
                        })
                .bounds(x + 146, top + 24, 140, 20)
                .build());

        int filterY = top + 58;
        // One 60-pixel button per filter, 64 pixels apart. The selected one gets the "§e"
        // formatting code, which the game renders in yellow. Choosing a filter always returns to
        // page 0.
        for (int i = 0; i < FILTERS.length; i++) {
            final int targetFilter = i;
            String label = (i == filter ? "§e" : "") + FILTERS[i];
            this.addRenderableWidget(Button.builder(
                            Component.literal(label),
                            btn -> Minecraft.getInstance().setScreenAndShow(new WaypointScreen(Component.literal("Bzz Bzz Waypoints"), parent, manager, 0, targetFilter)))
                    .bounds(x + i * 64, filterY, 60, 18)
                    .build());
        }

        // With 15 matching waypoints there are ceil(15/7) = 3 pages; a stored page 5 is clamped to
        // 2, giving start 14 and end 15, a single row.
        List<Waypoint> list = sortedWaypoints(client);
        int totalPages = Math.max(1, (int) Math.ceil(list.size() / (double) ROWS_PER_PAGE));
        int activePage = Math.min(page, totalPages - 1);
        int start = activePage * ROWS_PER_PAGE;
        int end = Math.min(list.size(), start + ROWS_PER_PAGE);

        int rowY = 140;
        // Each row's lambdas capture that row's Waypoint, so a button acts on the waypoint it was
        // built next to.
        for (int i = start; i < end; i++) {
            Waypoint wp = list.get(i);
            int y = rowY + (i - start) * ROW_H;
            this.addRenderableWidget(Button.builder(
                            Component.literal("Edit"),
                            btn -> Minecraft.getInstance().setScreenAndShow(new WaypointEditScreen(Component.literal("Waypoint bearbeiten"), this, manager, wp, false)))
                    .bounds(x + 236, y, 38, 20)
                    .build());

            // Labels reflect visible and beaconEnabled at build time; each toggle reopens the
            // screen so the label and the row text refresh.
            this.addRenderableWidget(Button.builder(
                            Component.literal(wp.visible ? "On" : "Off"),
                            btn -> {
                                manager.toggleVisible(wp);
                                reopenSamePage();
                            })
                    .bounds(x + 278, y, 38, 20)
                    .build());

            this.addRenderableWidget(Button.builder(
                            Component.literal(wp.beaconEnabled ? "Beacon" : "NoBeam"),
                            btn -> {
                                manager.toggleBeacon(wp);
                                reopenSamePage();
                            })
                    .bounds(x + 320, y, 60, 20)
                    .build());

            // Writes the waypoint's share string straight to the system clipboard without going
            // through the manager.
            this.addRenderableWidget(Button.builder(
                            Component.literal("Copy"),
                            btn -> Minecraft.getInstance().keyboardHandler.setClipboard(wp.toShareString()))
                    .bounds(x + 384, y, 42, 20)
                    .build());

            this.addRenderableWidget(Button.builder(
                            Component.literal("Share"),
                            btn -> manager.shareWaypoint(Minecraft.getInstance(), wp))
                    .bounds(x + 430, y, 46, 20)
                    .build());

            this.addRenderableWidget(Button.builder(
                            Component.literal("Del"),
                            btn -> {
                                // After a deletion the stored page may lie past the new last page;
                                // the reopened screen's init clamps it.
                                manager.delete(wp);
                                reopenSamePage();
                            })
                    .bounds(x + 480, y, 36, 20)
                    .build());
        }

        int bottom = this.height - 30;
        // Prev and Next keep the current filter and step from activePage, the already clamped
        // page.
        this.addRenderableWidget(Button.builder(
                        Component.literal("< Prev"),
                        btn -> Minecraft.getInstance().setScreenAndShow(new WaypointScreen(Component.literal("Bzz Bzz Waypoints"), parent, manager, Math.max(0, activePage - 1), filter)))
                .bounds(x, bottom, 80, 20)
                .build()).active = activePage > 0;

        this.addRenderableWidget(Button.builder(
                        Component.literal("Next >"),
                        btn -> Minecraft.getInstance().setScreenAndShow(new WaypointScreen(Component.literal("Bzz Bzz Waypoints"), parent, manager, activePage + 1, filter)))
                .bounds(x + 88, bottom, 80, 20)
                .build()).active = activePage < totalPages - 1;
    }

    /**
     * Uses the stored page, which can be beyond the last page; the new instance clamps it in init.
     */
    private void reopenSamePage() {
        Minecraft.getInstance().setScreenAndShow(new WaypointScreen(Component.literal("Bzz Bzz Waypoints"), parent, manager, page, filter));
    }

    @Override
    public void onClose() {
        // Returns to the parent without saving anything here, unlike the config screen.
        minecraft.setScreenAndShow(parent);
    }

    /**
     * Sorts by squared distance, which gives the same order as true distance without a square
     * root. With no player every key is 0, and the stable sort keeps the order currentWorldAll
     * returned.
     */
    private List<Waypoint> sortedWaypoints(Minecraft client) {
        return manager.currentWorldAll(client).stream()
                .filter(this::matchesFilter)
                .sorted(Comparator.comparingDouble(wp -> client.player == null ? 0.0 : WaypointManager.distanceSq(client.player, wp)))
                .toList();
    }

    private boolean matchesFilter(Waypoint wp) {
        // "All" (index 0) bypasses category matching entirely.
        if (filter <= 0) {
            return true;
        }
        String want = FILTERS[filter];
        return want.equalsIgnoreCase(categoryName(wp));
    }

    /**
     * Death markers count as "Death" whatever their category field holds. A null or blank category
     * counts as "Custom", and any other value is returned unchanged.
     */
    private static String categoryName(Waypoint wp) {
        if (wp == null) {
            return "Custom";
        }
        if (wp.deathMarker) {
            return "Death";
        }
        if (wp.category == null || wp.category.isBlank()) {
            return "Custom";
        }
        return wp.category;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Base screen state first, then the header, the hint line and the rows are added on top.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        Minecraft client = Minecraft.getInstance();
        int x = this.width / 2 - 260;
        int y = 140;
        int yellow = 0xFFFFD84D;
        int white = 0xFFFFFFFF;
        int muted = 0xFFAAAAAA;
        int green = 0xFF70FF70;
        int red = 0xFFFF6060;

        graphics.text(this.font, "Bzz Bzz Waypoint Manager", x, 6, yellow, true);
        graphics.text(this.font, "N = Waypoint | M = Manager | O = Config | Filter: " + FILTERS[filter], x, 112, muted, false);

        // Recomputed on every call. When nothing matches, only the message is drawn and the column
        // headers and page footer are skipped.
        List<Waypoint> list = sortedWaypoints(client);
        if (list.isEmpty()) {
            graphics.text(this.font, "Keine Waypoints fuer Filter '" + FILTERS[filter] + "'.", x, y, white, false);
            return;
        }

        int totalPages = Math.max(1, (int) Math.ceil(list.size() / (double) ROWS_PER_PAGE));
        int activePage = Math.min(page, totalPages - 1);
        int start = activePage * ROWS_PER_PAGE;
        int end = Math.min(list.size(), start + ROWS_PER_PAGE);

        graphics.text(this.font, "Name / Kategorie / Position / Distanz", x, y - 14, muted, false);
        graphics.text(this.font, "Edit  Show  Beacon  Copy  Share  Del", x + 236, y - 14, muted, false);

        for (int i = start; i < end; i++) {
            Waypoint wp = list.get(i);
            int rowY = y + (i - start) * ROW_H;
            // Converts the squared distance back to blocks; the line below shows it rounded to
            // whole metres, and 0 when there is no player.
            double dist = client.player == null ? 0.0 : Math.sqrt(WaypointManager.distanceSq(client.player, wp));
            String name = wp.name == null || wp.name.isBlank() ? "Unnamed" : wp.name;
            // The skull prefix is added only if the name does not already start with one, so it is
            // never doubled.
            if (wp.deathMarker && !name.startsWith("☠")) {
                name = "☠ " + name;
            }
            String category = categoryName(wp);
            String line = name + " [" + category + "]  " + wp.shortPos() + "  " + Math.round(dist) + "m";
            // A bar in the waypoint's own colour marks each row, and hidden waypoints get grey row
            // text.
            graphics.text(this.font, "▌", x, rowY + 6, wp.color, true);
            graphics.text(this.font, line, x + 10, rowY + 6, wp.visible ? white : muted, false);

            // "hidden" takes precedence over "beam"; a visible waypoint without a beacon gets no
            // marker.
            if (!wp.visible) {
                graphics.text(this.font, "hidden", x + 182, rowY + 6, red, false);
            } else if (wp.beaconEnabled) {
                graphics.text(this.font, "beam", x + 182, rowY + 6, green, false);
            }
        }
        // The footer shows the clamped page, 1-based.
        graphics.text(this.font, "Page " + (activePage + 1) + " / " + totalPages, x + 190, this.height - 25, muted, false);
    }

}
