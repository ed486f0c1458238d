/*
 * Plans and runs inventory sorting, stack merging and deposit-into-container actions by turning a
 * wanted end state into a queue of left-click pickup actions on menu slots. A request checks the
 * config and the menu, builds a plan under queueLock (filling pendingClicks and an expected end
 * state), then drains the queue either from tick on the client thread or from a fixed-rate
 * background task that hands each pulse back to the client thread. The expected end state can be
 * written into the client's slots before or after the clicks are sent. Switching menus or a
 * failing click clears the queue and stops the task.
 */
package de.privinex.bzzbzzclienthelper.inventory;

import static de.privinex.bzzbzzclienthelper.BzzBzzClientHelperClient.sendLocalMessage;

import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Holds one active plan at a time; isBusy blocks new requests until the queue is empty and no fast
 * task is scheduled.
 */
public final class InventorySorter {
    private final BzzConfig config;

    /**
     * Guards pendingClicks and the prediction state, which are reached from the client thread and
     * from the executor thread.
     */
    private final Object queueLock = new Object();
    /**
     * Clicks still to send, in planned order; each planned move relies on the clicks before it
     * having already moved the cursor and slot contents.
     */
    private final Queue<ClickAction> pendingClicks = new ArrayDeque<>();
    /**
     * Single-thread scheduler that only times the fast pulses; the pulses themselves run on the
     * client thread.
     */
    private final ScheduledThreadPoolExecutor fastExecutor;

    /**
     * Expected slot contents after all queued clicks, used for the optimistic client-side update;
     * null when no plan is pending.
     */
    private List<PredictedSlot> pendingPrediction = null;
    /**
     * Menu the slot ids were computed for; compared by identity before each batch of clicks.
     */
    private AbstractContainerMenu plannedMenu = null;
    /**
     * Handle of the running fast pulse task, or null; its presence alone also counts as busy.
     */
    private ScheduledFuture<?> activeFastTask = null;
    /**
     * Ticks left to wait before tick sends the next batch, reloaded from sorterClickDelayTicks
     * after each batch.
     */
    private int delay = 0;
    /**
     * Set once the prediction has been written, so finishing the queue does not write it a second
     * time.
     */
    private boolean previewAlreadyApplied = false;

    public InventorySorter(BzzConfig config) {
        this.config = config;

        // Daemon thread, so a scheduled pulse does not keep the JVM alive on exit.
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "BzzBzzClientHelper-InventorySorter");
            thread.setDaemon(true);
            return thread;
        };

        this.fastExecutor = new ScheduledThreadPoolExecutor(1, factory);
        // Cancelled pulse tasks are removed from the executor's queue at once rather than
        // lingering until their next due time.
        this.fastExecutor.setRemoveOnCancelPolicy(true);
    }
    public BzzConfig config() { return config; }

    /**
     * Reads both parts under the lock so a request cannot see an empty queue while a task is still
     * being set up or torn down.
     */
    public boolean isBusy() {
        synchronized (queueLock) {
            return !pendingClicks.isEmpty() || activeFastTask != null;
        }
    }

    public int pendingClickCount() {
        synchronized (queueLock) {
            return pendingClicks.size();
        }
    }

    /**
     * Defaults to a merge-and-sort of the player inventory.
     */
    public void requestSort(Minecraft client) {
        requestSortPlayerInventory(client);
    }

    public void requestSortPlayerInventory(Minecraft client) {
        requestSort(client, SortTarget.PLAYER_INVENTORY, SortMode.MERGE_AND_SORT);
    }

    public void requestSortContainer(Minecraft client) {
        requestSort(client, SortTarget.OPEN_CONTAINER, SortMode.MERGE_AND_SORT);
    }

    public void requestMergePlayerInventory(Minecraft client) {
        requestSort(client, SortTarget.PLAYER_INVENTORY, SortMode.MERGE_ONLY);
    }

    public void requestMergeContainer(Minecraft client) {
        requestSort(client, SortTarget.OPEN_CONTAINER, SortMode.MERGE_ONLY);
    }

    /**
     * Moves player stacks into the open container, but only item kinds that already appear there.
     * Checks run in order (enabled, not busy, player and game mode present, menu open, empty
     * cursor), because every planned pickup pair assumes the cursor starts empty. The plan is
     * built under the lock since it clears and refills pendingClicks directly.
     */
    public void requestDepositMatchingToContainer(Minecraft client) {
        if (!config.inventorySorterEnabled) {
            sendLocalMessage(client, "Inventory Sorter ist deaktiviert.");
            return;
        }

        if (isBusy()) {
            sendLocalMessage(client, "Aktion läuft bereits. Bitte kurz warten.");
            return;
        }

        if (client == null || client.player == null || client.gameMode == null) {
            return;
        }

        AbstractContainerMenu menu = client.player.containerMenu;
        if (menu == null) {
            sendLocalMessage(client, "Kein Container aktiv.");
            return;
        }

        if (!menu.getCarried().isEmpty()) {
            sendLocalMessage(client, "Cursor muss leer sein.");
            return;
        }

        SortPlan plan;
        synchronized (queueLock) {
            plan = buildDepositMatchingPlan(menu);
            pendingPrediction = plan.prediction;
            plannedMenu = menu;
            previewAlreadyApplied = false;
        }

        // An empty queue means nothing matched; clearQueueAndTask also drops the prediction that
        // was just stored.
        if (pendingClickCount() == 0) {
            clearQueueAndTask();
            if (config.sorterShowStatusMessages) {
                sendLocalMessage(client, "Keine passenden Items fuer Deposit Matching gefunden.");
            }
            return;
        }

        if (config.sorterShowStatusMessages) {
            sendLocalMessage(client, "Deposit Matching gestartet: " + plan.mergeMoves + " Stack-Bewegungen.");
        }

        // With preview-before-send the client shows the end state immediately; the queued clicks
        // then do the real moves.
        if (config.sorterOptimisticClientUpdate && config.sorterApplyPreviewBeforeSending) {
            applyPredictionIfAllowed(client);
            previewAlreadyApplied = true;
        }

        // Without the fast manager nothing is started here, and tick drains the queue instead.
        if (config.sorterFastInteractionManager) {
            startFastInteractionQueue(client);
        }
    }

    /**
     * Shared path for every sort and merge request; target picks the slot area and mode decides
     * whether a swap sort follows the merge pass. The guard order and locking match the deposit
     * request.
     */
    private void requestSort(Minecraft client, SortTarget target, SortMode mode) {
        if (!config.inventorySorterEnabled) {
            sendLocalMessage(client, "Inventory Sorter ist deaktiviert.");
            return;
        }

        if (isBusy()) {
            sendLocalMessage(client, "Sortierung läuft bereits. Bitte kurz warten.");
            return;
        }

        if (client == null || client.player == null || client.gameMode == null) {
            return;
        }

        AbstractContainerMenu menu = client.player.containerMenu;
        if (menu == null) {
            sendLocalMessage(client, "Kein Inventar/Container aktiv.");
            return;
        }

        if (!menu.getCarried().isEmpty()) {
            sendLocalMessage(client, "Cursor muss leer sein, bevor sortiert wird.");
            return;
        }

        SortPlan plan;
        synchronized (queueLock) {
            plan = buildSortPlan(menu, target, mode);
            pendingPrediction = plan.prediction;
            plannedMenu = menu;
            previewAlreadyApplied = false;
        }

        if (pendingClickCount() == 0) {
            clearQueueAndTask();
            if (config.sorterShowStatusMessages) {
                sendLocalMessage(client, "Nichts zu sortieren/mergen.");
            }
            return;
        }

        String label = target == SortTarget.OPEN_CONTAINER ? "Container" : "Inventar";
        String operation = mode == SortMode.MERGE_ONLY ? "Merge" : "Merge+Sort";
        // Debug output shows merge moves, swaps and the total click count, which is higher because
        // each move costs two or three clicks.
        if (config.sorterShowDebugClickCount) {
            sendLocalMessage(client, label + ": " + operation + " geplant: " + plan.mergeMoves + " Merge, " + plan.sortSwaps + " Swap, " + pendingClickCount() + " Klicks. FastQueue: " + config.sorterFastIntervalMs + "ms");
        } else if (config.sorterShowStatusMessages) {
            sendLocalMessage(client, label + ": " + operation + " gestartet.");
        }

        if (config.sorterOptimisticClientUpdate && config.sorterApplyPreviewBeforeSending) {
            applyPredictionIfAllowed(client);
            previewAlreadyApplied = true;
        }

        if (config.sorterFastInteractionManager) {
            startFastInteractionQueue(client);
        }
    }

    /**
     * Drains the queue once per client tick when the fast manager is off; the early return keeps
     * the two drain paths from sending clicks at the same time.
     */
    public void tick(Minecraft client) {
        if (config.sorterFastInteractionManager) {
            return;
        }

        if (pendingClickCount() == 0) {
            return;
        }

        // A missing player or game mode cannot send clicks, so the whole plan is dropped.
        if (client == null || client.player == null || client.gameMode == null) {
            clearQueueAndTask();
            return;
        }

        if (delay > 0) {
            delay--;
            return;
        }

        int clicksThisTick;
        // Instant mode with no delay sends up to sorterMaxInstantClicks per tick, e.g. 25 pending
        // with a max of 10 gives 10 now and the rest over the next ticks. Otherwise
        // sorterClicksPerTick applies, but any positive delay forces one click per batch.
        if (config.sorterInstantMode && config.sorterClickDelayTicks <= 0) {
            clicksThisTick = Math.max(1, Math.min(pendingClickCount(), Math.max(1, config.sorterMaxInstantClicks)));
        } else {
            clicksThisTick = Math.max(1, config.sorterClicksPerTick);
            if (config.sorterClickDelayTicks > 0) {
                clicksThisTick = 1;
            }
        }

        executeClicksOnMainThread(client, clicksThisTick);

        // Once the queue is empty, the prediction is written unless the preview already did it,
        // then forgotten.
        if (pendingClickCount() == 0) {
            if (!previewAlreadyApplied) {
                applyPredictionIfAllowed(client);
            }
            pendingPrediction = null;
        }

        // Example: a delay of 2 sends one click, skips two ticks, then sends the next.
        delay = Math.max(0, config.sorterClickDelayTicks);
    }

    /**
     * Replaces any earlier task and starts pulses at once (initial delay 0), then every
     * sorterFastIntervalMs milliseconds, at least 1.
     */
    private void startFastInteractionQueue(Minecraft client) {
        stopFastTaskOnly();

        long interval = Math.max(1L, config.sorterFastIntervalMs);
        activeFastTask = fastExecutor.scheduleAtFixedRate(() -> {
            try {
                // The executor thread only hands the pulse to the client thread, where slots and
                // the network connection are used.
                client.execute(() -> fastPulse(client));
            } catch (Throwable ignored) {
                clearQueueAndTask();
            }
        }, 0L, interval, TimeUnit.MILLISECONDS);

    }

    /**
     * Sends one batch per pulse and ends the task when the queue is empty, either at the start or
     * right after the batch.
     */
    private void fastPulse(Minecraft client) {
        if (pendingClickCount() == 0) {
            finishFastQueue(client);
            return;
        }

        if (client == null || client.player == null || client.gameMode == null) {
            clearQueueAndTask();
            return;
        }

        // The batch size is clamped to 1..16 clicks, e.g. a configured 40 sends 16 and 0 sends 1.
        int count = Math.max(1, Math.min(16, config.sorterFastClicksPerPulse));
        executeClicksOnMainThread(client, count);

        if (pendingClickCount() == 0) {
            finishFastQueue(client);
        }
    }

    /**
     * Stops further pulses first, then writes the prediction if the preview did not, and resets
     * the prediction state for the next plan.
     */
    private void finishFastQueue(Minecraft client) {
        stopFastTaskOnly();
        if (!previewAlreadyApplied) {
            applyPredictionIfAllowed(client);
        }
        synchronized (queueLock) {
            pendingPrediction = null;
            previewAlreadyApplied = false;
        }
    }

    /**
     * Sends up to maxClicks queued clicks, taking each one under the lock so the queue can be
     * cleared between clicks.
     */
    private void executeClicksOnMainThread(Minecraft client, int maxClicks) {
        // The queued slot ids belong to the menu they were planned for; once another menu is open
        // they would hit other slots, so the rest of the queue is dropped.
        if (client.player.containerMenu != plannedMenu) {
            clearQueueAndTask();
            sendLocalMessage(client, "Sortierung abgebrochen: Container wurde gewechselt.");
            return;
        }
        // Stops early when the queue runs dry, so a maxClicks larger than the queue is harmless.
        for (int i = 0; i < maxClicks; i++) {
            ClickAction action;
            synchronized (queueLock) {
                action = pendingClicks.poll();
            }

            if (action == null) {
                return;
            }

            try {
                // Uses the id of the current menu, which the check above has tied to the planned
                // menu, and the slot id and button stored in the plan.
                client.gameMode.handleContainerInput(
                        client.player.containerMenu.containerId,
                        action.slotId,
                        action.button,
                        action.input,
                        client.player
                );
            } catch (Throwable t) {
                clearQueueAndTask();
                sendLocalMessage(client, "Sortierung abgebrochen: Klick konnte nicht gesendet werden.");
                return;
            }
        }
    }

    /**
     * Full reset used on abort and when a plan turns out empty: stops the task, empties the queue
     * and drops the prediction.
     */
    private void clearQueueAndTask() {
        stopFastTaskOnly();
        synchronized (queueLock) {
            pendingClicks.clear();
            pendingPrediction = null;
            previewAlreadyApplied = false;
        }
    }

    /**
     * Does not touch the queue, so leftover clicks stay queued.
     */
    private void stopFastTaskOnly() {
        ScheduledFuture<?> task = activeFastTask;
        if (task != null) {
            // Passing false lets a pulse that is already running finish instead of interrupting
            // it.
            task.cancel(false);
            activeFastTask = null;
        }
    }

    /**
     * Writes the expected end state into the client's slots so the result shows before the server
     * confirms it. The list is copied under the lock and applied outside it.
     */
    private void applyPredictionIfAllowed(Minecraft client) {
        if (!config.sorterOptimisticClientUpdate) {
            return;
        }
        if (client == null || client.player == null) {
            return;
        }

        List<PredictedSlot> snapshot;
        synchronized (queueLock) {
            if (pendingPrediction == null || pendingPrediction.isEmpty()) {
                return;
            }
            snapshot = new ArrayList<>(pendingPrediction);
        }

        try {
            AbstractContainerMenu menu = client.player.containerMenu;
            if (menu == null || menu.slots == null) {
                return;
            }

            for (PredictedSlot predicted : snapshot) {
                // Predicted ids outside the current menu's slot list are skipped instead of
                // failing the whole update.
                if (predicted.slotId < 0 || predicted.slotId >= menu.slots.size()) {
                    continue;
                }
                Slot slot = menu.slots.get(predicted.slotId);
                if (slot == null) {
                    continue;
                }
                // Each slot gets its own copy so later changes to the slot do not alter the stored
                // prediction.
                slot.set(predicted.stack.copy());
                slot.setChanged();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Simulates the deposit on copies of both areas and records the clicks; the copies end up as
     * the prediction. Empty when either area is empty.
     */
    private SortPlan buildDepositMatchingPlan(AbstractContainerMenu menu) {
        pendingClicks.clear();

        SortPlan plan = new SortPlan();
        if (menu == null || menu.slots == null || menu.slots.isEmpty()) {
            return plan;
        }

        List<SlotRef> container = findOpenContainerArea(menu);
        List<SlotRef> player = findPlayerInventoryAreaForDeposit(menu);

        if (container.isEmpty() || player.isEmpty()) {
            return plan;
        }

        List<ItemStack> containerCurrent = new ArrayList<>();
        for (SlotRef ref : container) {
            containerCurrent.add(ref.stack.copy());
        }

        List<ItemStack> playerCurrent = new ArrayList<>();
        for (SlotRef ref : player) {
            playerCurrent.add(ref.stack.copy());
        }

        // Player slots are visited in menu order, and each stack is moved until it is empty or the
        // container has no fitting place left.
        for (int p = 0; p < playerCurrent.size(); p++) {
            ItemStack sourceStack = playerCurrent.get(p);
            if (sourceStack == null || sourceStack.isEmpty()) {
                continue;
            }

            // Only item kinds already present in the simulated container are deposited; stacks
            // placed earlier in this loop count too.
            if (!matchesAnyContainerItem(containerCurrent, sourceStack)) {
                continue;
            }

            // First tops up the partial stack with the most room, then falls back to the first
            // empty container slot.
            while (sourceStack != null && !sourceStack.isEmpty()) {
                int targetIndex = findDepositMergeTarget(containerCurrent, sourceStack);

                if (targetIndex >= 0) {
                    ItemStack targetStack = containerCurrent.get(targetIndex);
                    // Example: a container stack of 50 with max 64 and a source of 20 gives room
                    // 14, so 14 move and 6 stay behind.
                    int room = targetStack.getMaxStackSize() - targetStack.getCount();
                    int moved = Math.min(room, sourceStack.getCount());
                    if (moved <= 0) {
                        break;
                    }

                    int sourceSlot = player.get(p).slotId;
                    int targetSlot = container.get(targetIndex).slotId;

                    pendingClicks.add(ClickAction.pickup(sourceSlot));
                    pendingClicks.add(ClickAction.pickup(targetSlot));
                    // With leftovers the cursor still holds them, so a third click puts them back
                    // into the source slot.
                    if (sourceStack.getCount() > moved) {
                        pendingClicks.add(ClickAction.pickup(sourceSlot));
                    }

                    targetStack.setCount(targetStack.getCount() + moved);
                    sourceStack.setCount(sourceStack.getCount() - moved);

                    if (sourceStack.getCount() <= 0) {
                        playerCurrent.set(p, ItemStack.EMPTY);
                        sourceStack = ItemStack.EMPTY;
                    }

                    plan.mergeMoves++;
                } else {
                    // No empty slot left means the rest of this stack stays in the player
                    // inventory.
                    int emptyTarget = findEmptyContainerSlot(containerCurrent);
                    if (emptyTarget < 0) {
                        break;
                    }

                    int sourceSlot = player.get(p).slotId;
                    int targetSlot = container.get(emptyTarget).slotId;

                    pendingClicks.add(ClickAction.pickup(sourceSlot));
                    pendingClicks.add(ClickAction.pickup(targetSlot));

                    // An empty slot takes the whole stack in two clicks, so the source slot
                    // becomes empty.
                    containerCurrent.set(emptyTarget, sourceStack.copy());
                    playerCurrent.set(p, ItemStack.EMPTY);
                    sourceStack = ItemStack.EMPTY;

                    plan.mergeMoves++;
                }
            }
        }

        for (int i = 0; i < container.size(); i++) {
            plan.prediction.add(new PredictedSlot(container.get(i).slotId, containerCurrent.get(i).copy()));
        }
        for (int i = 0; i < player.size(); i++) {
            plan.prediction.add(new PredictedSlot(player.get(i).slotId, playerCurrent.get(i).copy()));
        }

        return plan;
    }

    /**
     * Returns the mergeable container index with the most free room, or -1; ties keep the earlier
     * slot.
     */
    private int findDepositMergeTarget(List<ItemStack> containerCurrent, ItemStack sourceStack) {
        int best = -1;
        int bestRoom = -1;
        for (int i = 0; i < containerCurrent.size(); i++) {
            ItemStack target = containerCurrent.get(i);
            if (!canMerge(target, sourceStack)) {
                continue;
            }

            int room = target.getMaxStackSize() - target.getCount();
            if (room <= 0) {
                continue;
            }

            if (best < 0 || room > bestRoom) {
                best = i;
                bestRoom = room;
            }
        }
        return best;
    }

    /**
     * First slot that is null or empty in the simulated container, or -1.
     */
    private int findEmptyContainerSlot(List<ItemStack> containerCurrent) {
        for (int i = 0; i < containerCurrent.size(); i++) {
            ItemStack stack = containerCurrent.get(i);
            if (stack == null || stack.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares copies set to a count of 1, so only the count is left out of ItemStack.matches.
     */
    private boolean matchesAnyContainerItem(List<ItemStack> containerCurrent, ItemStack sourceStack) {
        for (ItemStack containerStack : containerCurrent) {
            if (containerStack == null || containerStack.isEmpty()) {
                continue;
            }

            ItemStack a = containerStack.copy();
            ItemStack b = sourceStack.copy();
            a.setCount(1);
            b.setCount(1);

            if (ItemStack.matches(a, b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the target area, drops inactive slots, then runs the merge pass and, for
     * MERGE_AND_SORT, the swap sort on the same working copy; the prediction is that copy's final
     * state.
     */
    private SortPlan buildSortPlan(AbstractContainerMenu menu, SortTarget target, SortMode mode) {
        pendingClicks.clear();

        SortPlan plan = new SortPlan();
        if (menu == null || menu.slots == null || menu.slots.isEmpty()) {
            return plan;
        }

        List<SlotRef> sortable = target == SortTarget.OPEN_CONTAINER
                ? findOpenContainerArea(menu)
                : findPlayerInventoryArea(menu);

        sortable.removeIf(ref -> ref.slot == null || !ref.slot.isActive());

        // With at most one slot there is nothing to merge or reorder.
        if (sortable.size() <= 1) {
            return plan;
        }

        List<ItemStack> current = new ArrayList<>();
        for (SlotRef ref : sortable) {
            current.add(ref.stack.copy());
        }

        // Merging is skipped when sorterMergeStacks is off, even for a merge-only request, which
        // then queues no clicks.
        if (config.sorterMergeStacks) {
            plan.mergeMoves = buildMergePlan(sortable, current);
        }

        if (mode == SortMode.MERGE_AND_SORT) {
            plan.sortSwaps = buildSwapSortPlan(sortable, current);
        }

        plan.prediction = buildPrediction(sortable, current);
        return plan;
    }

    /**
     * Fills each stack from left to right by pulling from later slots that can merge, smallest
     * source first, so small leftovers are used up first. Returns the number of moves; clicks
     * follow the same pickup pattern as deposit.
     */
    private int buildMergePlan(List<SlotRef> sortable, List<ItemStack> current) {
        int mergeMoves = 0;

        for (int target = 0; target < current.size(); target++) {
            ItemStack targetStack = current.get(target);
            if (targetStack == null || targetStack.isEmpty()) {
                continue;
            }

            int max = targetStack.getMaxStackSize();
            // Unstackable items (max 1) can never take more.
            if (max <= 1) {
                continue;
            }

            while (!targetStack.isEmpty() && targetStack.getCount() < max) {
                int source = findMergeSource(current, target, targetStack);
                if (source < 0) {
                    break;
                }

                ItemStack sourceStack = current.get(source);
                if (sourceStack == null || sourceStack.isEmpty()) {
                    break;
                }

                int room = max - targetStack.getCount();
                int moved = Math.min(room, sourceStack.getCount());
                if (moved <= 0) {
                    break;
                }

                int sourceSlot = sortable.get(source).slotId;
                int targetSlot = sortable.get(target).slotId;

                // Example: target 40/64 and source 30 move 24 with three clicks, leaving 6 in the
                // source.
                pendingClicks.add(ClickAction.pickup(sourceSlot));
                pendingClicks.add(ClickAction.pickup(targetSlot));

                if (sourceStack.getCount() > moved) {
                    pendingClicks.add(ClickAction.pickup(sourceSlot));
                }

                targetStack.setCount(targetStack.getCount() + moved);
                sourceStack.setCount(sourceStack.getCount() - moved);

                if (sourceStack.getCount() <= 0) {
                    current.set(source, ItemStack.EMPTY);
                }

                mergeMoves++;
            }
        }

        return mergeMoves;
    }

    /**
     * Looks only after targetIndex, so items flow toward the front; returns the smallest mergeable
     * stack, ties kept at the earlier slot.
     */
    private int findMergeSource(List<ItemStack> current, int targetIndex, ItemStack targetStack) {
        int best = -1;
        int bestCount = -1;

        for (int i = targetIndex + 1; i < current.size(); i++) {
            ItemStack source = current.get(i);
            if (!canMerge(targetStack, source)) {
                continue;
            }

            int count = source.getCount();
            if (best < 0 || count < bestCount) {
                best = i;
                bestCount = count;
            }
        }

        return best;
    }

    /**
     * Selection sort by swaps: for each position, finds the first later slot holding exactly the
     * wanted stack and swaps it in. Each swap takes three clicks: pick up A, swap the cursor with
     * B, drop B's stack into the now empty A.
     */
    private int buildSwapSortPlan(List<SlotRef> sortable, List<ItemStack> current) {
        int swaps = 0;

        List<ItemStack> desired = new ArrayList<>();
        for (ItemStack stack : current) {
            desired.add(stack == null ? ItemStack.EMPTY : stack.copy());
        }
        // The target order comes from sorting copies, so the working list is only changed through
        // recorded swaps.
        desired.sort(stackComparator());

        for (int i = 0; i < current.size(); i++) {
            ItemStack wanted = desired.get(i);
            if (sameStackExact(current.get(i), wanted)) {
                continue;
            }

            int found = -1;
            for (int j = i + 1; j < current.size(); j++) {
                if (sameStackExact(current.get(j), wanted)) {
                    found = j;
                    break;
                }
            }

            // No exact later match leaves this position as it is and moves on.
            if (found < 0) {
                continue;
            }

            int slotA = sortable.get(i).slotId;
            int slotB = sortable.get(found).slotId;

            pendingClicks.add(ClickAction.pickup(slotA));
            pendingClicks.add(ClickAction.pickup(slotB));
            pendingClicks.add(ClickAction.pickup(slotA));

            // Updates the working copy so later positions and the prediction see the swap.
            ItemStack tmp = current.get(i);
            current.set(i, current.get(found));
            current.set(found, tmp);

            swaps++;
        }

        return swaps;
    }

    /**
     * Pairs each area slot id with a copy of its simulated final stack.
     */
    private List<PredictedSlot> buildPrediction(List<SlotRef> sortable, List<ItemStack> current) {
        List<PredictedSlot> result = new ArrayList<>();
        for (int i = 0; i < sortable.size(); i++) {
            result.add(new PredictedSlot(sortable.get(i).slotId, current.get(i).copy()));
        }
        return result;
    }

    /**
     * Treats the last 36 slots as the player area, or the last 37 minus the final slot for the
     * 46-slot player screen. Example: 63 slots give 27..62, or 27..53 with sorterProtectHotbar on;
     * 46 slots give 9..44, or 9..35 with protection.
     */
    private List<SlotRef> findPlayerInventoryArea(AbstractContainerMenu menu) {
        List<SlotRef> result = new ArrayList<>();
        int total = menu.slots.size();
        int playerAreaStart = total == 46 ? total - 37 : Math.max(0, total - 36);
        int playerAreaEnd = total == 46 ? total - 1 : total; // exklusive Offhand
        int hotbarStart = total == 46 ? total - 10 : total - 9;

        if (config.sorterProtectHotbar && total >= 9) {
            playerAreaEnd = Math.min(playerAreaEnd, hotbarStart);
        }

        for (int i = playerAreaStart; i < playerAreaEnd; i++) {
            // Locked hotbar slots are skipped in both finders, even when hotbar protection is off.
            if (isLockedHotbarMenuSlot(total, i)) {
                continue;
            }

            Slot slot = menu.slots.get(i);
            if (slot == null || !slot.isActive()) {
                continue;
            }

            ItemStack stack = slot.getItem();
            result.add(new SlotRef(i, slot, stack == null ? ItemStack.EMPTY : stack));
        }

        return result;
    }

    /**
     * Same layout as findPlayerInventoryArea but ignores sorterProtectHotbar, so unlocked hotbar
     * slots can be deposited.
     */
    private List<SlotRef> findPlayerInventoryAreaForDeposit(AbstractContainerMenu menu) {
        List<SlotRef> result = new ArrayList<>();
        int total = menu.slots.size();
        int playerAreaStart = total == 46 ? total - 37 : Math.max(0, total - 36);
        int playerAreaEnd = total == 46 ? total - 1 : total; // exklusive Offhand

        for (int i = playerAreaStart; i < playerAreaEnd; i++) {
            if (isLockedHotbarMenuSlot(total, i)) {
                continue;
            }

            Slot slot = menu.slots.get(i);
            if (slot == null || !slot.isActive()) {
                continue;
            }

            ItemStack stack = slot.getItem();
            result.add(new SlotRef(i, slot, stack == null ? ItemStack.EMPTY : stack));
        }

        return result;
    }

    /**
     * Maps a menu slot to a hotbar index 0..8 and asks the config; e.g. with 63 slots, slot 56 is
     * hotbar index 2.
     */
    private boolean isLockedHotbarMenuSlot(int totalSlots, int menuSlotId) {
        // Same layout as the area finders: only the 46-slot player screen has the offhand after
        // the hotbar.
        int hotbarStart = totalSlots == 46 ? totalSlots - 10 : totalSlots - 9;
        int hotbarEndExclusive = totalSlots == 46 ? totalSlots - 1 : totalSlots;
        if (menuSlotId < hotbarStart || menuSlotId >= hotbarEndExclusive) {
            return false;
        }
        int hotbarIndex = menuSlotId - hotbarStart;
        return config.isHotbarSlotLocked(hotbarIndex);
    }

    /**
     * Returns every active slot before the last 36, e.g. 0..26 of 63 slots.
     */
    private List<SlotRef> findOpenContainerArea(AbstractContainerMenu menu) {
        List<SlotRef> result = new ArrayList<>();
        int total = menu.slots.size();
        // The 46-slot player screen has no container part.
        if (total == 46) {
            return result;
        }

        // With 36 or fewer slots no container slots are left.
        int playerAreaStart = Math.max(0, total - 36);
        if (playerAreaStart <= 0) {
            return result;
        }

        for (int i = 0; i < playerAreaStart; i++) {
            Slot slot = menu.slots.get(i);
            if (slot == null || !slot.isActive()) {
                continue;
            }

            ItemStack stack = slot.getItem();
            result.add(new SlotRef(i, slot, stack == null ? ItemStack.EMPTY : stack));
        }

        return result;
    }

    /**
     * Empty stacks sort last, then by display name ignoring case, then by the item's string form,
     * then larger counts first.
     */
    private Comparator<ItemStack> stackComparator() {
        return (a, b) -> {
            boolean ae = a == null || a.isEmpty();
            boolean be = b == null || b.isEmpty();
            if (ae && be) return 0;
            if (ae) return 1;
            if (be) return -1;

            String an = a.getHoverName().getString();
            String bn = b.getHoverName().getString();
            int name = an.compareToIgnoreCase(bn);
            if (name != 0) return name;

            String ai = a.getItem().toString();
            String bi = b.getItem().toString();
            int id = ai.compareToIgnoreCase(bi);
            if (id != 0) return id;

            return Integer.compare(b.getCount(), a.getCount());
        };
    }

    /**
     * Mergeable only when both stacks are non-empty, the target has room, the items are the same,
     * and the stacks match once both are set to a count of 1.
     */
    private static boolean canMerge(ItemStack target, ItemStack source) {
        if (target == null || source == null || target.isEmpty() || source.isEmpty()) {
            return false;
        }
        if (target.getCount() >= target.getMaxStackSize()) {
            return false;
        }
        if (source.getCount() <= 0) {
            return false;
        }
        if (target.getItem() != source.getItem()) {
            return false;
        }

        ItemStack a = target.copy();
        ItemStack b = source.copy();
        a.setCount(1);
        b.setCount(1);
        return ItemStack.matches(a, b);
    }

    /**
     * Matches item, count and data; two empty stacks count as the same whatever they hold.
     */
    private static boolean sameStackExact(ItemStack a, ItemStack b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.isEmpty() && b.isEmpty()) {
            return true;
        }
        return ItemStack.matches(a, b);
    }

    private enum SortTarget {
        PLAYER_INVENTORY,
        OPEN_CONTAINER
    }

    private enum SortMode {
        MERGE_ONLY,
        MERGE_AND_SORT
    }

    /**
     * Counts shown in status messages: moves that transfer items and swaps that reorder slots.
     */
    private static class SortStats {
        int mergeMoves;
        int sortSwaps;
    }

    /**
     * Adds the expected end state that the optimistic update writes into the slots.
     */
    private static final class SortPlan extends SortStats {
        List<PredictedSlot> prediction = new ArrayList<>();
    }

    /**
     * Menu slot id with the slot and the stack it held when the area was collected.
     */
    private record SlotRef(int slotId, Slot slot, ItemStack stack) {
    }

    /**
     * Button 0 with PICKUP is a plain left click on the slot.
     */
    private record ClickAction(int slotId, int button, ContainerInput input) {
        static ClickAction pickup(int slotId) {
            return new ClickAction(slotId, 0, ContainerInput.PICKUP);
        }
    }

    /**
     * Slot id and the stack it is expected to hold after all queued clicks.
     */
    private record PredictedSlot(int slotId, ItemStack stack) {
    }
}
