/*
 * Adds a search box and a row of four sorter buttons to container screens when they initialise,
 * and overlays search results on the slots every frame. The box created during init is kept in a
 * field that the key handler and the render hook both read, so both do nothing until init has
 * created it. While the box has focus it receives key presses. Each frame its trimmed, lower-cased
 * text is checked against the item in every active slot, by hover name and optionally by registry
 * id. Settings come from the shared client config, and the buttons pass their clicks to the shared
 * sorter instance.
 */
package de.privinex.bzzbzzclienthelper.mixin;

import de.privinex.bzzbzzclienthelper.BzzBzzClientHelperClient;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin extends Screen {
    /**
     * Screen position of the container panel's top-left corner; slot coordinates are relative to
     * it, so the overlay adds these to get screen pixels.
     */
    @Shadow protected int leftPos;
    @Shadow protected int topPos;
    /**
     * Menu whose slots are scanned for matches each frame.
     */
    @Shadow protected AbstractContainerMenu menu;

    /**
     * Null until init runs with container search enabled, and replaced each time init runs; the
     * key and render hooks check for null first.
     */
    @Unique private EditBox bzzbzz$searchBox;

    protected AbstractContainerScreenMixin(Component title) {
        super(title);
    }

    /**
     * Injected at the end of vanilla init, so leftPos already holds its computed value when the
     * box position depends on it.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void bzzbzz$addQoLWidgets(CallbackInfo ci) {
        try {
            Minecraft client = Minecraft.getInstance();
            // Without a player, neither the box nor the buttons are added.
            if (client == null || client.player == null) return;

            bzzbzz$addContainerSearchBox();
            bzzbzz$addSorterButtons();
        } catch (Throwable ignored) {
            // Never crash inventory screens because of optional QoL widgets.
        }
    }

    @Unique
    private void bzzbzz$addContainerSearchBox() {
        if (BzzBzzClientHelperClient.CONFIG == null) return;
        if (!BzzBzzClientHelperClient.CONFIG.containerSearchEnabled) return;

        // Default spot near the left edge; when the panel starts more than 8 pixels in, the box
        // moves to x 8. Example: leftPos 100 gives x 8, while leftPos 6 keeps x 4.
        int x = 4;
        int y = 26;
        int w = 150;

        if (this.leftPos > 8) {
            x = 8;
        }

        bzzbzz$searchBox = new EditBox(this.font, x, y, w, 18, Component.literal("Search"));
        // Input is capped at 64 characters and starts empty.
        bzzbzz$searchBox.setMaxLength(64);
        bzzbzz$searchBox.setValue("");
        this.addRenderableWidget(bzzbzz$searchBox);
    }

    /**
     * While the search box has focus it takes every key but Escape, so a letter bound to the
     * inventory or a hotbar number types into it instead of closing the screen or swapping items.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void bzzbzz$keepKeysInSearchBox(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (bzzbzz$searchBox != null && !event.isEscape() && bzzbzz$searchBox.canConsumeInput()) {
            bzzbzz$searchBox.keyPressed(event);
            // Setting a return value cancels the vanilla handler and reports the key as consumed;
            // Escape, or a box that cannot take input, falls through to vanilla.
            cir.setReturnValue(true);
        }
    }

    @Unique
    private void bzzbzz$addSorterButtons() {
        if (BzzBzzClientHelperClient.SORTER == null) return;
        if (!BzzBzzClientHelperClient.SORTER.config().showSorterButtons) return;

        int buttonWidth = 58;
        int gap = 4;
        // Four 58-pixel buttons with three 4-pixel gaps: 4 * 58 + 3 * 4 = 244 pixels.
        int totalWidth = (buttonWidth * 4) + (gap * 3);

        // Right-aligned with a 4-pixel margin. Example: width 480 gives x = 480 - 244 - 4 = 232,
        // placing the buttons at 232, 294, 356 and 418; screens narrower than 252 clamp x to 4.
        int x = Math.max(4, this.width - totalWidth - 4);
        int y = 4;

        // Each click passes the current client instance to one sorter request, and the sorter does
        // the actual work.
        this.addRenderableWidget(Button.builder(Component.literal("S Inv"), btn -> BzzBzzClientHelperClient.SORTER.requestSortPlayerInventory(Minecraft.getInstance()))
                .bounds(x, y, buttonWidth, 18)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("S Box"), btn -> BzzBzzClientHelperClient.SORTER.requestSortContainer(Minecraft.getInstance()))
                .bounds(x + buttonWidth + gap, y, buttonWidth, 18)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("Match"), btn -> BzzBzzClientHelperClient.SORTER.requestDepositMatchingToContainer(Minecraft.getInstance()))
                .bounds(x + (buttonWidth + gap) * 2, y, buttonWidth, 18)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("M Box"), btn -> BzzBzzClientHelperClient.SORTER.requestMergeContainer(Minecraft.getInstance()))
                .bounds(x + (buttonWidth + gap) * 3, y, buttonWidth, 18)
                .build());
    }

    /**
     * Injected at the end of each frame's render-state extraction, so the markers are added after
     * the screen's own slot contents.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void bzzbzz$renderContainerSearchHighlight(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        try {
            if (BzzBzzClientHelperClient.CONFIG == null) return;
            if (!BzzBzzClientHelperClient.CONFIG.containerSearchEnabled) return;
            if (bzzbzz$searchBox == null) return;

            String query = bzzbzz$searchBox.getValue();
            // Blank or whitespace-only text draws a grey placeholder inside the box and skips
            // highlighting and the count.
            if (query == null || query.trim().isEmpty()) {
                graphics.text(this.font, "Search", bzzbzz$searchBox.getX() + 4, bzzbzz$searchBox.getY() + 5, 0xFF777777, false);
                return;
            }

            // Lower-casing with Locale.ROOT matches how names and ids are lower-cased in the match
            // check, so results do not depend on the system locale.
            query = query.trim().toLowerCase(Locale.ROOT);
            if (query.length() < 1) return;

            int matches = 0;
            int highlight = BzzBzzClientHelperClient.CONFIG.containerSearchHighlightColor;

            if (this.menu != null && this.menu.slots != null) {
                for (Slot slot : this.menu.slots) {
                    // Inactive and empty slots are neither marked nor counted.
                    if (slot == null || !slot.isActive()) continue;

                    ItemStack stack = slot.getItem();
                    if (stack == null || stack.isEmpty()) continue;

                    // Example: leftPos 100 and a slot at x 8 put the slot at screen x 108.
                    int sx = this.leftPos + slot.x;
                    int sy = this.topPos + slot.y;

                    // A match gets a marker in the configured colour near the slot's top-left
                    // corner and adds to the count; a non-match gets a dim dot near the centre
                    // only when dimming is enabled.
                    if (bzzbzz$matches(stack, query)) {
                        graphics.text(this.font, "▣", sx + 1, sy + 1, highlight, true);
                        matches++;
                    } else if (BzzBzzClientHelperClient.CONFIG.containerSearchDimNonMatches) {
                        graphics.text(this.font, "·", sx + 6, sy + 5, 0xFF555555, false);
                    }
                }
            }

            // The count is drawn 6 pixels right of the box; with the box at x 8 and width 150 it
            // starts at x 164.
            String label = matches + " Treffer";
            graphics.text(this.font, label, bzzbzz$searchBox.getX() + bzzbzz$searchBox.getWidth() + 6, bzzbzz$searchBox.getY() + 5, 0xFFFFD84D, true);
        } catch (Throwable ignored) {
            // Client-side helper only. A failed overlay frame must not break the screen.
        }
    }

    @Unique
    private boolean bzzbzz$matches(ItemStack stack, String query) {
        if (stack == null || stack.isEmpty()) return false;

        String name = stack.getHoverName().getString();
        if (name != null && name.toLowerCase(Locale.ROOT).contains(query)) return true;

        if (BzzBzzClientHelperClient.CONFIG == null || !BzzBzzClientHelperClient.CONFIG.containerSearchMatchIds) {
            return false;
        }

        try {
            // The key's string form is namespace:path, so a query such as stone_b can match the id
            // minecraft:stone_bricks even though a display name like Stone Bricks has no
            // underscore.
            String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            if (id != null && id.toLowerCase(Locale.ROOT).contains(query)) return true;

            int idx = id.indexOf(':');
            return idx >= 0 && id.substring(idx + 1).toLowerCase(Locale.ROOT).contains(query);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
