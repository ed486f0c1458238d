/*
 * Holds tick-by-tick state for two client helpers: assisted block placement while the use key is
 * held, and refilling the selected hotbar slot after a held block stack or damageable tool leaves
 * the hand. tick first updates main-hand tracking and auto-replace, then counts down its
 * cooldowns, then decides whether to fire one extra use through the MinecraftUseAccessor hooks. An
 * assisted use waits until the key has been held, and the target position and item have stayed
 * unchanged, for configured tick counts. It backs off for a grace window whenever the stack count
 * shows a block was just used, and does not repeat on the same position with the same item.
 * Releasing the key, opening a screen or turning the feature off clears the placement state
 * through the reset methods.
 */
package de.privinex.bzzbzzclienthelper.placement;

import de.privinex.bzzbzzclienthelper.access.MinecraftUseAccessor;
import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class AccurateBlockPlacementController {
    private final BzzConfig config;

    /**
     * Place position and item key currently aimed at, and how many consecutive ticks both have
     * stayed the same.
     */
    private BlockPos currentLookPlacePos;
    private String currentLookItemKey = "";
    private int stableLookTicks = 0;

    /**
     * Position and item of the last assisted use; no further assist happens there with the same
     * item.
     */
    private BlockPos lastAssistedPlacePos;
    private String lastAssistedItemKey = "";

    /**
     * Whether use was held last tick, how many ticks it has been held, and ticks left before
     * another assisted use.
     */
    private boolean wasUseDown = false;
    private int useHoldTicks = 0;
    private int placementCooldownTicks = 0;

    /**
     * Main-hand item and count from the previous tick, used to spot a count drop; the grace
     * counter blocks assisted use while above zero.
     */
    private int lastMainHandCount = -1;
    private Object lastMainHandItem = null;
    private int vanillaGraceTicks = 0;

    /**
     * One-count copy of the last held candidate stack, whether a refill is pending, ticks before
     * another refill may run, and the hotbar index seen last tick, which is -1 until known.
     */
    private ItemStack lastHeldBlockStack = ItemStack.EMPTY;
    private boolean autoReplaceArmed = false;
    private int autoReplaceCooldownTicks = 0;
    private int lastSelectedHotbarSlot = -1;

    public AccurateBlockPlacementController(BzzConfig config) {
        this.config = config;
    }

    public void tick(Minecraft client) {
        // Main-hand tracking and auto-replace run before the enable check, so they keep working
        // with assisted placement off.
        tickMainHandPlacementState(client);
        tickAutoReplace(client);

        // Counters drop before the readiness check. Example: a cooldown of 4 set on tick T reaches
        // 0 on tick T+4, and the next assist can fire that same tick.
        if (placementCooldownTicks > 0) {
            placementCooldownTicks--;
        }

        if (vanillaGraceTicks > 0) {
            vanillaGraceTicks--;
        }

        // Each of these exits does a full reset, so the next press starts over with a first tick
        // that vanilla handles alone.
        if (!config.accurateBlockPlacementEnabled) {
            resetPlacement();
            return;
        }

        if (client == null || client.player == null || client.level == null || client.gameMode == null || client.options == null) {
            resetPlacement();
            return;
        }

        if (hasScreenOpen(client)) {
            resetPlacement();
            return;
        }

        if (!client.options.keyUse.isDown()) {
            resetPlacement();
            return;
        }

        useHoldTicks++;

        ItemStack mainHand = client.player.getMainHandItem();
        // With a non-block item or no block in sight, only look tracking is cleared; hold time and
        // cooldowns keep running, and wasUseDown stays true, so aiming back at a block mid-hold is
        // not treated as a new press.
        if (mainHand == null || mainHand.isEmpty() || !(mainHand.getItem() instanceof BlockItem)) {
            resetPlacementOnly();
            wasUseDown = true;
            return;
        }

        if (client.hitResult == null || client.hitResult.getType() != HitResult.Type.BLOCK) {
            resetPlacementOnly();
            wasUseDown = true;
            return;
        }

        BlockHitResult blockHit = (BlockHitResult) client.hitResult;
        // The block goes against the hit face, so the target is the neighbour on that side;
        // hitting the top of a block at y 64 gives y 65.
        BlockPos placePos = blockHit.getBlockPos().relative(blockHit.getDirection());
        // The item's string form is the key used to tell held items apart.
        String itemKey = mainHand.getItem().toString();
        // True only on the tick the key goes down; that tick is left to vanilla's own click.
        boolean firstTickOfUse = !wasUseDown;

        updateStableLook(placePos, itemKey);

        boolean alreadyAssistedThisFace = lastAssistedPlacePos != null
            && lastAssistedPlacePos.equals(placePos)
            && lastAssistedItemKey.equals(itemKey);

        // Every condition must hold, and config values below 1 are raised to 1. Example with hold
        // 4 and stable 3: press and aim steadily from tick 1, and the first assist fires on tick
        // 4, since tick 1 is the first tick and ticks 2 and 3 have not been held long enough.
        boolean ready = !firstTickOfUse
            && useHoldTicks >= Math.max(1, config.accurateBlockPlacementHoldTicksBeforeAssist)
            && stableLookTicks >= Math.max(1, config.accurateBlockPlacementStableTargetTicks)
            && placementCooldownTicks <= 0
            && vanillaGraceTicks <= 0
            && !alreadyAssistedThisFace;

        if (ready) {
            // Both counters restart after every attempt, whether or not the use placed anything,
            // and the target is recorded so it is not assisted again.
            tryPlace(client);
            placementCooldownTicks = Math.max(1, config.accurateBlockPlacementCooldownTicks);
            vanillaGraceTicks = Math.max(1, config.accurateBlockPlacementVanillaGraceTicks);

            lastAssistedPlacePos = placePos.immutable();
            lastAssistedItemKey = itemKey;
        }

        wasUseDown = true;
    }

    /**
     * A lower count of the same Item object means a block was used, so the grace window is raised
     * to at least the configured length. Example: 32 stone then 31 stone starts grace, but
     * switching to another item, or using the last block so the hand empties, leaves the item
     * different and starts none.
     */
    private void tickMainHandPlacementState(Minecraft client) {
        try {
            if (client == null || client.player == null) return;

            ItemStack stack = client.player.getMainHandItem();
            Item item = stack == null || stack.isEmpty() ? null : stack.getItem();
            int count = stack == null || stack.isEmpty() ? 0 : stack.getCount();

            // When the main hand stack of the same item shrinks, vanilla just placed a block,
            // so hold off assisted placement for a short grace window.
            if (lastMainHandItem != null && item == lastMainHandItem && count < lastMainHandCount) {
                vanillaGraceTicks = Math.max(vanillaGraceTicks, Math.max(1, config.accurateBlockPlacementVanillaGraceTicks));
            }

            lastMainHandItem = item;
            lastMainHandCount = count;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Counts consecutive ticks on the same place position and item; any change restarts the count
     * at 1 and stores an immutable copy of the new position.
     */
    private void updateStableLook(BlockPos placePos, String itemKey) {
        if (currentLookPlacePos != null && currentLookPlacePos.equals(placePos) && currentLookItemKey.equals(itemKey)) {
            stableLookTicks++;
        } else {
            currentLookPlacePos = placePos.immutable();
            currentLookItemKey = itemKey;
            stableLookTicks = 1;
        }
    }

    /**
     * Arms a refill while the main hand holds a candidate and fires at most one refill once that
     * stack has left the hand. A change of selected slot disarms and returns before the cooldown
     * counts down.
     */
    private void tickAutoReplace(Minecraft client) {
        // Hotbar wheel/selection change should not be interpreted as "user intentionally broke the held tool".
        int selectedSlot = getSelectedHotbarSlot(client);
        if (selectedSlot >= 0) {
            if (lastSelectedHotbarSlot != -1 && selectedSlot != lastSelectedHotbarSlot) {
                lastSelectedHotbarSlot = selectedSlot;
                autoReplaceArmed = false;
                lastHeldBlockStack = ItemStack.EMPTY;
                return;
            }
            lastSelectedHotbarSlot = selectedSlot;
        }

        if (autoReplaceCooldownTicks > 0) autoReplaceCooldownTicks--;

        if (client == null || client.player == null || client.gameMode == null) return;
        if (hasScreenOpen(client)) return;

        ItemStack mainHand = client.player.getMainHandItem();

        // Each tick spent holding a candidate refreshes the remembered copy, so the stack seen
        // last before it ran out is the one searched for.
        if (isAutoReplaceCandidate(mainHand)) {
            lastHeldBlockStack = mainHand.copy();
            lastHeldBlockStack.setCount(1);
            autoReplaceArmed = true;
            return;
        }

        if (!config.autoReplaceBlocksEnabled) return;
        if (!autoReplaceArmed) return;
        if (autoReplaceCooldownTicks > 0) return;

        if (lastHeldBlockStack == null || lastHeldBlockStack.isEmpty()) {
            autoReplaceArmed = false;
            return;
        }

        if (!isAutoReplaceCandidate(lastHeldBlockStack)) {
            autoReplaceArmed = false;
            return;
        }

        // Disarming and the 10-tick cooldown come before the attempt, so a failed refill is not
        // retried for this stack.
        ItemStack wanted = lastHeldBlockStack.copy();
        autoReplaceArmed = false;
        lastHeldBlockStack = ItemStack.EMPTY;
        autoReplaceCooldownTicks = 10;

        tryAutoReplaceMainHand(client, wanted);
    }

    /**
     * Blocks and any stack that reports itself damageable qualify; empty stacks and everything
     * else do not arm a refill.
     */
    private static boolean isAutoReplaceCandidate(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;

        // Normal building replacement: blocks.
        if (stack.getItem() instanceof BlockItem) return true;

        // Tool replacement for damageable gear like pickaxes, axes, swords, shears, etc.
        try {
            return stack.isDamageableItem();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Moves a matching stack into the empty selected hotbar slot with two left-click pickups: the
     * first lifts the whole source stack onto the cursor, and the second drops it into the empty
     * target. Returns false without clicking if the cursor holds something, the index is outside 0
     * to 8, the target is occupied, or nothing matches.
     */
    private boolean tryAutoReplaceMainHand(Minecraft client, ItemStack wanted) {
        try {
            AbstractContainerMenu menu = client.player.containerMenu;
            if (menu == null || menu.slots == null || menu.slots.isEmpty()) return false;

            // Do not disturb an open cursor/container workflow.
            if (!menu.getCarried().isEmpty()) return false;

            int size = menu.slots.size();
            int selectedSlot = getSelectedHotbarSlot(client);
            if (selectedSlot < 0 || selectedSlot > 8) return false;

            // Example: a 46-slot menu with hotbar index 2 targets 36 + 2 = 38 and searches 9 to
            // 44; a 63-slot menu targets 56 and searches 27 to 62.
            int targetMenuSlot = findHotbarMenuSlotId(size, selectedSlot);
            if (targetMenuSlot < 0 || targetMenuSlot >= size) return false;

            Slot target = menu.slots.get(targetMenuSlot);
            if (target == null) {
                return false;
            }
            // Only an empty target is filled, so nothing already in the slot is moved.
            if (!target.getItem().isEmpty()) return false;

            int invStart = findPlayerInventoryMenuStart(size);
            int invEndExclusive = findPlayerInventoryMenuEndExclusive(size);
            int sourceMenuSlot = -1;

            // The first match in menu order wins, so with 46 slots the main inventory from slot 9
            // is searched before the hotbar from slot 36.
            for (int i = invStart; i < invEndExclusive; i++) {
                if (i == targetMenuSlot) continue;
                Slot source = menu.slots.get(i);
                if (source == null || !source.isActive()) continue;

                ItemStack candidate = source.getItem();
                if (sameItemIgnoringCount(candidate, wanted)) {
                    sourceMenuSlot = i;
                    break;
                }
            }

            if (sourceMenuSlot < 0) {
                return false;
            }

            client.gameMode.handleContainerInput(menu.containerId, sourceMenuSlot, 0, ContainerInput.PICKUP, client.player);
            client.gameMode.handleContainerInput(menu.containerId, targetMenuSlot, 0, ContainerInput.PICKUP, client.player);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int findHotbarMenuSlotId(int menuSize, int selectedSlot) {
        // With an offhand slot at the end, the hotbar is the nine slots before it.
        if (menuSize == 46) {
            return menuSize - 10 + selectedSlot;
        }

        // Without offhand, the hotbar is the last nine slots.
        return menuSize - 9 + selectedSlot;
    }

    private static int findPlayerInventoryMenuStart(int menuSize) {
        // Main inventory first, hotbar second: the 36 player slots, before the offhand when there is one.
        if (menuSize == 46) return menuSize - 37;
        // Menus with fewer than 36 slots start the search at 0.
        return Math.max(0, menuSize - 36);
    }

    private static int findPlayerInventoryMenuEndExclusive(int menuSize) {
        // Exclude the offhand slot when it exists.
        if (menuSize == 46) return menuSize - 1;
        return menuSize;
    }

    /**
     * Returns the selected hotbar index, or -1 when every lookup fails; callers treat a negative
     * value as unknown.
     */
    private static int getSelectedHotbarSlot(Minecraft client) {
        try {
            Inventory inv = client.player.getInventory();

            // Try the getter first, then the field, both looked up by reflection.
            try {
                Object value = inv.getClass().getMethod("getSelectedSlot").invoke(inv);
                // Only an Integer result is accepted; anything else falls through to the next
                // lookup.
                if (value instanceof Integer i) return i;
            } catch (Throwable ignored) {
            }

            try {
                Field f = inv.getClass().getDeclaredField("selected");
                f.setAccessible(true);
                Object value = f.get(inv);
                if (value instanceof Integer i) return i;
            } catch (Throwable ignored) {
            }

            // Last-resort fallback: compare current main hand against hotbar slots. Returns -1 if nothing matches.
            ItemStack current = client.player.getMainHandItem();
            for (int i = 0; i < 9; i++) {
                try {
                    // If identical stacks sit in several hotbar slots, the lowest index is
                    // returned.
                    if (ItemStack.matches(current, client.player.getInventory().getItem(i))) return i;
                } catch (Throwable ignored) {
                }
            }

            return -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Reads Minecraft's screen field by reflection; if the lookup fails, no screen is assumed.
     */
    private static boolean hasScreenOpen(Minecraft client) {
        try {
            Field f = Minecraft.class.getDeclaredField("screen");
            f.setAccessible(true);
            return f.get(client) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean sameItemIgnoringCount(ItemStack a, ItemStack b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) return false;
        if (a.getItem() != b.getItem()) return false;

        // Durability-bearing tools become unique ItemStacks as they get damaged. Text/data-component identity would
        // reject the only valid spare tool of the same item. For damageable gear we match by item type only.
        if (isDamageableCandidate(a) || isDamageableCandidate(b)) return true;

        // Setting the count to 1 on both copies leaves stack size out of the comparison while item
        // and components must still match; 12 and 64 of the same plain block match.
        ItemStack aa = a.copy();
        ItemStack bb = b.copy();
        aa.setCount(1);
        bb.setCount(1);
        return ItemStack.matches(aa, bb);
    }

    /**
     * The damageable test from isAutoReplaceCandidate without the block case; used to relax
     * matching for tools.
     */
    private static boolean isDamageableCandidate(ItemStack stack) {
        try {
            return stack != null && !stack.isEmpty() && stack.isDamageableItem();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private void tryPlace(Minecraft client) {
        try {
            MinecraftUseAccessor accessor = (MinecraftUseAccessor) client;

            // Set the vanilla right-click delay before and after the use so it does not fire again right away.
            accessor.bzzbzz$setRightClickDelay(Math.max(1, config.accurateBlockPlacementCooldownTicks));
            accessor.bzzbzz$startUseItem();
            // The second call overwrites whatever delay the use itself leaves, so vanilla's next
            // repeat waits the configured cooldown; values below 1 become 1.
            accessor.bzzbzz$setRightClickDelay(Math.max(1, config.accurateBlockPlacementCooldownTicks));
        } catch (Throwable ignored) {
            // Mixin accessor unavailable or method signature changed.
        }
    }

    /**
     * Full reset: also forgets the held-key state and clears both cooldowns, so the next press
     * begins with a first tick handled by vanilla alone.
     */
    private void resetPlacement() {
        resetPlacementOnly();
        wasUseDown = false;
        useHoldTicks = 0;
        placementCooldownTicks = 0;
        vanillaGraceTicks = 0;
    }

    /**
     * Clears the look tracking and the last-assisted target but keeps hold time, wasUseDown and
     * cooldowns.
     */
    private void resetPlacementOnly() {
        currentLookPlacePos = null;
        currentLookItemKey = "";
        stableLookTicks = 0;
        lastAssistedPlacePos = null;
        lastAssistedItemKey = "";
    }
}
