/*
 * Shows a paged, tabbed grid of on/off toggles over the fields of a BzzConfig, and writes the
 * config back on every click and on closing. Each tab is rebuilt into a list of Entry records by
 * buildEntries. init lays the current page of that list out as buttons, and extractRenderState
 * adds the header and page footer. Any change of tab, page or value opens a fresh instance instead
 * of mutating this one, so a screen's tab and page stay fixed for its lifetime. Each new instance
 * keeps the same parent and config.
 */
package de.privinex.bzzbzzclienthelper.ui;

import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BzzConfigScreen extends Screen {
    /**
     * Ten entries per page, laid out by init as two columns of five (indexOnPage / 5 picks the
     * column, % 5 the row).
     */
    private static final int ENTRIES_PER_PAGE = 10;
    /**
     * A tab's index in this array is the number buildEntries switches on, so reordering these
     * names needs the cases 0–7 reordered to match.
     */
    private static final String[] TABS = {
            "Allgemein", "Waypoints", "Sorter", "Suche",
            "Building", "Inspector", "Warnings", "Locked Slots"
    };

    private final Screen parent;
    private final BzzConfig config;
    /**
     * Clamped into 0..TABS.length-1 by the constructor.
     */
    private final int tab;
    /**
     * Only floored at 0 here; the upper bound depends on the tab's entry count and is applied in
     * init and extractRenderState.
     */
    private final int page;
    /**
     * Filled by init from buildEntries, so it is null until the screen has been initialised.
     */
    private List<Entry> entries;

    public BzzConfigScreen(Component title, Screen parent, BzzConfig config) {
        this(title, parent, config, 0, 0);
    }

    /**
     * Clamps the requested tab, e.g. 9 becomes 7 and -2 becomes 0, so TABS[tab] and the switch in
     * buildEntries always get a valid index.
     */
    private BzzConfigScreen(Component title, Screen parent, BzzConfig config, int tab, int page) {
        super(title);
        this.parent = parent;
        this.config = config;
        this.tab = Math.max(0, Math.min(TABS.length - 1, tab));
        this.page = Math.max(0, page);
    }

    @Override
    protected void init() {
        // Rebuilt on every init so button labels reflect the config values at the moment the
        // screen is laid out.
        this.entries = buildEntries();

        // Left edge of a 480-pixel-wide block centred on the screen; the Done button at x + 390
        // with width 90 ends exactly at x + 480.
        int x = this.width / 2 - 240;
        int tabX = x;
        int tabY = 24;
        int tabW = 112;
        int tabH = 18;
        int tabGap = 8;

        // Tabs form a grid of four per row: tab 5 lands in column 1, row 1, i.e. at (x + 120, 46).
        // Clicking one opens that tab at page 0, and the current tab is marked with "* ".
        for (int i = 0; i < TABS.length; i++) {
            final int targetTab = i;
            String text = (i == tab ? "* " : "") + TABS[i];
            this.addRenderableWidget(Button.builder(
                            Component.literal(text),
                            btn -> Minecraft.getInstance().setScreenAndShow(new BzzConfigScreen(Component.literal("Bzz Bzz Config"), parent, config, targetTab, 0)))
                    .bounds(tabX + (i % 4) * (tabW + tabGap), tabY + (i / 4) * 22, tabW, tabH)
                    .build());
        }

        // At least one page even for an empty tab. The stored page is clamped to the last one:
        // with 9 entries totalPages = ceil(0.9) = 1, so a requested page 3 becomes 0.
        int totalPages = Math.max(1, (int) Math.ceil(entries.size() / (double) ENTRIES_PER_PAGE));
        int activePage = Math.min(page, totalPages - 1);
        int start = activePage * ENTRIES_PER_PAGE;
        int end = Math.min(entries.size(), start + ENTRIES_PER_PAGE);

        int entryTop = 92;
        int entryW = 220;
        int entryGap = 24;

        // Example: the 8th entry on a page (indexOnPage 7) goes to column 1, row 2, i.e. at (x +
        // 244, 148).
        for (int i = start; i < end; i++) {
            Entry entry = entries.get(i);
            int indexOnPage = i - start;
            int col = indexOnPage / 5;
            int row = indexOnPage % 5;
            int bx = x + col * (entryW + entryGap);
            int by = entryTop + row * 28;

            this.addRenderableWidget(Button.builder(
                            Component.literal(label(entry)),
                            btn -> {
                                // Flips the value through the entry's setter, then saves, so each
                                // click is persisted immediately. The button text was fixed when
                                // it was built, so the screen is reopened to show the new state.
                                entry.setter().accept(!entry.getter().getAsBoolean());
                                config.save();
                                // Passes activePage rather than page so an out-of-range page
                                // number is not carried into the new screen.
                                reopen(tab, activePage);
                            })
                    .bounds(bx, by, entryW, 20)
                    .build());
        }

        int bottom = this.height - 30;
        // Prev is disabled on the first page and Next on the last, so with a single page both are
        // inactive.
        this.addRenderableWidget(Button.builder(
                        Component.literal("< Prev"),
                        btn -> Minecraft.getInstance().setScreenAndShow(new BzzConfigScreen(Component.literal("Bzz Bzz Config"), parent, config, tab, Math.max(0, activePage - 1))))
                .bounds(x, bottom, 80, 20)
                .build()).active = activePage > 0;

        this.addRenderableWidget(Button.builder(
                        Component.literal("Next >"),
                        btn -> Minecraft.getInstance().setScreenAndShow(new BzzConfigScreen(Component.literal("Bzz Bzz Config"), parent, config, tab, activePage + 1)))
                .bounds(x + 90, bottom, 80, 20)
                .build()).active = activePage < totalPages - 1;

        // Goes through onClose so the config is saved before returning to the parent.
        this.addRenderableWidget(Button.builder(
                        Component.literal("Done"),
                        btn -> this.onClose())
                .bounds(x + 390, bottom, 90, 20)
                .build());
    }

    /**
     * Reopens on the given tab and page with a fresh instance, whose init rebuilds entries and
     * buttons from the current config.
     */
    private void reopen(int tab, int activePage) {
        Minecraft.getInstance().setScreenAndShow(new BzzConfigScreen(Component.literal("Bzz Bzz Config"), parent, config, tab, activePage));
    }

    /**
     * Prefixes "[x] " or "[ ] " based on the getter's value at the time of the call.
     */
    private static String label(Entry entry) {
        return (entry.getter().getAsBoolean() ? "[x] " : "[ ] ") + entry.label();
    }

    /**
     * Each Entry reads and writes the config lazily through lambdas rather than copying values.
     * Because the constructor clamps tab to 0–7 and each of those has a case, the default branch
     * is not reached from this class.
     */
    private List<Entry> buildEntries() {
        List<Entry> list = new ArrayList<>();
        switch (tab) {
            case 0 -> {
                list.add(new Entry("Master HUD", () -> config.showHud, v -> config.showHud = v));
                list.add(new Entry("Fullbright", () -> config.fullbrightEnabled, v -> config.fullbrightEnabled = v));
                list.add(new Entry("Fullbright HUD Text", () -> config.showFullbrightHud, v -> config.showFullbrightHud = v));
            }
            case 1 -> {
                list.add(new Entry("Waypoint Beacons", () -> config.showWaypointBeacons, v -> config.showWaypointBeacons = v));
                list.add(new Entry("Waypoint Compass", () -> config.showWaypointCompass, v -> config.showWaypointCompass = v));
                // Turning this on also switches on the compass and player names. Turning it off
                // clears only this flag and leaves the other two as they are.
                list.add(new Entry("Compass Players", () -> config.showCompassPlayers, v -> {
                    config.showCompassPlayers = v;
                    if (v) {
                        config.showWaypointCompass = true;
                        config.showCompassPlayerNames = true;
                    }
                }));
                list.add(new Entry("Compass Player Names", () -> config.showCompassPlayerNames, v -> config.showCompassPlayerNames = v));
                list.add(new Entry("Vanilla Beacon Ray", () -> config.showWaypointVanillaBeaconBeams, v -> config.showWaypointVanillaBeaconBeams = v));
                list.add(new Entry("Old Particle Beams", () -> config.showWaypointParticleBeams, v -> config.showWaypointParticleBeams = v));
                list.add(new Entry("Death Marker", () -> config.deathMarkerEnabled, v -> config.deathMarkerEnabled = v));
                list.add(new Entry("Death Marker History", () -> config.deathMarkerKeepHistory, v -> config.deathMarkerKeepHistory = v));
                list.add(new Entry("Death Marker Beacon", () -> config.deathMarkerBeaconEnabled, v -> config.deathMarkerBeaconEnabled = v));
            }
            case 2 -> {
                list.add(new Entry("Inventory Sorter", () -> config.inventorySorterEnabled, v -> config.inventorySorterEnabled = v));
                list.add(new Entry("Sorter Buttons", () -> config.showSorterButtons, v -> config.showSorterButtons = v));
                list.add(new Entry("Sorter Hotbar Protect", () -> config.sorterProtectHotbar, v -> config.sorterProtectHotbar = v));
                list.add(new Entry("Sorter Merge Stacks", () -> config.sorterMergeStacks, v -> config.sorterMergeStacks = v));
                list.add(new Entry("Sorter Turbo Queue", () -> config.sorterFastInteractionManager, v -> config.sorterFastInteractionManager = v));
                // Shown as checked only when both flags are true. If just one is set, the getter
                // reads false, so a click sets both to true.
                list.add(new Entry("Sorter Instant Preview", () -> config.sorterOptimisticClientUpdate && config.sorterApplyPreviewBeforeSending, v -> {
                    config.sorterOptimisticClientUpdate = v;
                    config.sorterApplyPreviewBeforeSending = v;
                }));
            }
            case 3 -> {
                list.add(new Entry("Container Search", () -> config.containerSearchEnabled, v -> config.containerSearchEnabled = v));
                list.add(new Entry("Container Search IDs", () -> config.containerSearchMatchIds, v -> config.containerSearchMatchIds = v));
                list.add(new Entry("Search Dim Non-Matches", () -> config.containerSearchDimNonMatches, v -> config.containerSearchDimNonMatches = v));
            }
            case 4 -> {
                list.add(new Entry("Accurate Placement", () -> config.accurateBlockPlacementEnabled, v -> config.accurateBlockPlacementEnabled = v));
                // Writes two config fields with the same value, so they always change together
                // from this screen.
                list.add(new Entry("Auto Replace Blocks", () -> config.autoReplaceBlocksEnabled, v -> {
                    config.autoReplaceBlocksEnabled = v;
                    config.accurateBlockPlacementAutoReplace = v;
                }));
            }
            case 5 -> {
                list.add(new Entry("Inspector HUD", () -> config.showInspectorHud, v -> config.showInspectorHud = v));
                list.add(new Entry("Inspector Blocks", () -> config.inspectorShowBlockInfo, v -> config.inspectorShowBlockInfo = v));
                list.add(new Entry("Inspector Entities", () -> config.inspectorShowEntityInfo, v -> config.inspectorShowEntityInfo = v));
                list.add(new Entry("Inspector Technical IDs", () -> config.inspectorShowTechnicalIds, v -> config.inspectorShowTechnicalIds = v));
                list.add(new Entry("Light Level Helper", () -> config.lightLevelHelperEnabled, v -> config.lightLevelHelperEnabled = v));
            }
            case 6 -> {
                list.add(new Entry("Durability Warning", () -> config.durabilityWarningEnabled, v -> config.durabilityWarningEnabled = v));
                list.add(new Entry("Durability Mainhand", () -> config.durabilityWarningIncludeMainHand, v -> config.durabilityWarningIncludeMainHand = v));
                list.add(new Entry("Durability Offhand", () -> config.durabilityWarningIncludeOffHand, v -> config.durabilityWarningIncludeOffHand = v));
                list.add(new Entry("Durability Armor", () -> config.durabilityWarningIncludeArmor, v -> config.durabilityWarningIncludeArmor = v));
                list.add(new Entry("Dark Area HUD Warning", () -> config.lightLevelHudWarning, v -> config.lightLevelHudWarning = v));
            }
            case 7 -> {
                // Nine entries for hotbar indices 0–8, labelled 1–9. The getter reads through
                // isHotbarSlotLocked, while the setter writes lockedHotbarSlots directly.
                for (int i = 0; i < 9; i++) {
                    final int slot = i;
                    list.add(new Entry("Lock Hotbar Slot " + (i + 1), () -> config.isHotbarSlotLocked(slot), v -> config.lockedHotbarSlots[slot] = v));
                }
            }
            default -> {
            }
        }
        return list;
    }

    @Override
    public void onClose() {
        config.save();
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Lets the base Screen extract its own state first, then adds the text on top.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int x = this.width / 2 - 240;
        int yellow = 0xFFFFD84D;
        int white = 0xFFFFFFFF;
        int muted = 0xFFAAAAAA;
        // Recomputes the page count from a fresh buildEntries with the same formula and clamp as
        // init, so the footer agrees with the page whose buttons are shown.
        int totalPages = Math.max(1, (int) Math.ceil(buildEntries().size() / (double) ENTRIES_PER_PAGE));
        int activePage = Math.min(page, totalPages - 1);
        graphics.text(this.font, "Bzz Bzz Ingame Config", x, 8, yellow, true);
        graphics.text(this.font, "Tab: " + TABS[tab], x, 72, white, false);
        graphics.text(this.font, "Checkboxen: [x] aktiv / [ ] aus", x + 140, 72, muted, false);
        graphics.text(this.font, "Page " + (activePage + 1) + " / " + totalPages, x + 205, this.height - 25, muted, false);
    }

    /**
     * One toggle: its button text, and the pair of lambdas init uses to read the value and write
     * its negation.
     */
    private record Entry(String label, BooleanSupplier getter, Consumer<Boolean> setter) {
    }
}
