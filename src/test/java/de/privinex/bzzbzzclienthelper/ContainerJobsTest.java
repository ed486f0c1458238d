/*
 * Drives the container search box and the inventory sorter end to end: each test opens a chest or
 * the inventory screen, types text or presses buttons by their label, then checks slot contents,
 * drawn text or the last chat line. Sorting runs over several ticks, so runSorter ticks until
 * SORTER reports idle before any slot is checked. Labels and expected messages are the mod's exact
 * German strings, so changing a message text also means changing these tests.
 */
package de.privinex.bzzbzzclienthelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

class ContainerJobsTest extends HostTestBase {
    /**
     * Single chest size of 27 slots; JUnit builds a new test instance per test method, so each
     * test starts with an empty chest.
     */
    private final SimpleContainer chest = new SimpleContainer(27);

    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * The item is compared only when a count above zero is expected, since an empty slot only has
     * to be empty.
     */
    private void assertStack(Item item, int count, ItemStack actual) {
        assertEquals(count, actual.getCount(), actual.toString());
        if (count > 0) assertSame(item, actual.getItem());
    }

    private void runSorter() throws InterruptedException {
        // Gives up after 1000 ticks; the 2 ms sleep between ticks lets a queue paced in
        // milliseconds, as in the fast mode test, drain too.
        for (int i = 0; i < 1000 && BzzBzzClientHelperClient.SORTER.isBusy(); i++) {
            host.tick(1);
            Thread.sleep(2);
        }
        assertFalse(BzzBzzClientHelperClient.SORTER.isBusy());
        // Each job has to end with nothing left on the cursor.
        assertTrue(player.containerMenu.getCarried().isEmpty());
    }

    /**
     * Stone 10 in slot 0 and apples 5 and 7 in slots 1 and 3, with slot 2 empty: one merge and a
     * gap for the sorter to close.
     */
    private void fillChest() {
        chest.setItem(0, stack(Host.STONE_ITEM, 10));
        chest.setItem(1, stack(Host.APPLE, 5));
        chest.setItem(3, stack(Host.APPLE, 7));
    }

    @Test
    void searchMarksMatchingSlotsAndCountsThem() {
        fillChest();
        host.openChest(chest);
        // The focused box takes Backspace and keeps the inventory key E instead of closing the
        // chest; Escape still closes it.
        host.type("applx");
        host.pressScreenKey(InputConstants.KEY_BACKSPACE);
        host.pressScreenKey(InputConstants.KEY_E);
        // Backspace leaves appl and E inserts nothing, so typing e makes apple, which matches the
        // two apple slots.
        host.type("e");
        String shown = frameText();
        assertTrue(shown.contains("2 Treffer"));
        // One ▣ marker per matching slot.
        assertEquals(2, host.texts.stream().filter("▣"::equals).count());
        // No · dimming mark is drawn while dimming is off.
        assertFalse(shown.contains("·"));

        config().containerSearchDimNonMatches = true;
        host.frame();
        // Only the stone slot is dimmed; empty slots get no mark.
        assertEquals(1, host.texts.stream().filter("·"::equals).count());

        host.pressScreenKey(InputConstants.KEY_ESCAPE);
        assertNull(host.minecraft.screen);
    }

    @Test
    void searchMatchesIdsOnlyWhenEnabled() {
        fillChest();
        host.openChest(chest);
        // Matches stone by its id, one slot, although no shown name contains this text.
        host.type("minecraft:st");
        assertTrue(frameText().contains("1 Treffer"));

        config().containerSearchMatchIds = false;
        host.openChest(chest);
        host.type("minecraft:st");
        // With id matching off the same text finds nothing.
        assertTrue(frameText().contains("0 Treffer"));
    }

    @Test
    void sortBoxMergesAndSortsWithClicksPerTick() throws Exception {
        fillChest();
        host.openChest(chest);
        host.pressButton("S Box");
        assertEquals("Container: Merge+Sort gestartet.", lastChat());
        runSorter();

        // Apples 5 and 7 merge into 12 and come before the stone, and slot 3 ends up empty.
        assertStack(Host.APPLE, 12, chest.getItem(0));
        assertStack(Host.STONE_ITEM, 10, chest.getItem(1));
        assertTrue(chest.getItem(3).isEmpty());
    }

    @Test
    void fastQueueSendsTheSamePlanFromItsTimer() throws Exception {
        // Same expected layout as the plain sort; only the way the clicks are sent differs.
        config().sorterFastInteractionManager = true;
        fillChest();
        host.openChest(chest);
        host.pressButton("S Box");
        runSorter();

        assertStack(Host.APPLE, 12, chest.getItem(0));
        assertStack(Host.STONE_ITEM, 10, chest.getItem(1));
    }

    @Test
    void instantPreviewShowsTheResultBeforeAnyClick() {
        config().sorterOptimisticClientUpdate = true;
        config().sorterApplyPreviewBeforeSending = true;
        fillChest();
        host.openChest(chest);
        host.pressButton("S Box");

        // The job is still running, yet the chest already shows the sorted result applied on the
        // client.
        assertTrue(BzzBzzClientHelperClient.SORTER.isBusy());
        assertStack(Host.APPLE, 12, chest.getItem(0));
        assertStack(Host.STONE_ITEM, 10, chest.getItem(1));
    }

    @Test
    void mergeBoxOnlyMergesAndMatchDepositsWhatTheBoxHolds() throws Exception {
        fillChest();
        Inventory inventory = player.getInventory();
        inventory.setItem(9, stack(Host.STONE_ITEM, 60));
        inventory.setItem(10, stack(Host.ENDER_PEARL, 3));
        host.openChest(chest);

        host.pressButton("M Box");
        runSorter();
        assertStack(Host.STONE_ITEM, 10, chest.getItem(0));
        // Merge only: the apples join into slot 1 while the stone keeps slot 0, with no
        // reordering.
        assertStack(Host.APPLE, 12, chest.getItem(1));

        host.pressButton("Match");
        // The one stone stack counts as two moves because it splits: 54 fill slot 0 up to 64 and 6
        // go to the empty slot 2.
        assertEquals("Deposit Matching gestartet: 2 Stack-Bewegungen.", lastChat());
        runSorter();
        assertStack(Host.STONE_ITEM, 64, chest.getItem(0));
        assertStack(Host.STONE_ITEM, 6, chest.getItem(2));
        assertTrue(inventory.getItem(9).isEmpty());
        // The pearls stay in the inventory because the box holds none.
        assertStack(Host.ENDER_PEARL, 3, inventory.getItem(10));
    }

    @Test
    void sortInventoryLeavesTheProtectedHotbar() throws Exception {
        Inventory inventory = player.getInventory();
        inventory.setItem(0, stack(Host.STONE_ITEM, 5));
        inventory.setItem(20, stack(Host.STONE_ITEM, 7));
        inventory.setItem(30, stack(Host.APPLE, 2));
        host.minecraft.setScreenAndShow(new InventoryScreen(player));
        host.pressButton("S Inv");
        runSorter();

        assertStack(Host.APPLE, 2, inventory.getItem(9));
        assertStack(Host.STONE_ITEM, 7, inventory.getItem(10));
        // The hotbar stone is neither moved nor merged with the stone 7 in the main inventory.
        assertStack(Host.STONE_ITEM, 5, inventory.getItem(0));
    }

    @Test
    void lockedHotbarSlotsHoldInTheInventoryAndInAChest() throws Exception {
        // With whole-hotbar protection off, only the lock on slot 0 keeps the apple in place.
        config().sorterProtectHotbar = false;
        config().lockedHotbarSlots[0] = true;
        Inventory inventory = player.getInventory();
        inventory.setItem(0, stack(Host.APPLE, 1));
        inventory.setItem(35, stack(Host.STONE_ITEM, 3));

        host.openChest(chest);
        host.pressButton("S Inv");
        runSorter();
        assertStack(Host.APPLE, 1, inventory.getItem(0));
        // The stone from slot 35 moves to the first main slot 9 while the locked apple stays.
        assertStack(Host.STONE_ITEM, 3, inventory.getItem(9));

        host.minecraft.screen.onClose();
        // Moves the stone back to slot 35, so the second sort from the plain inventory screen has
        // the same work to do.
        inventory.setItem(35, inventory.getItem(9));
        inventory.setItem(9, ItemStack.EMPTY);
        host.minecraft.setScreenAndShow(new InventoryScreen(player));
        host.pressButton("S Inv");
        runSorter();
        assertStack(Host.APPLE, 1, inventory.getItem(0));
        assertStack(Host.STONE_ITEM, 3, inventory.getItem(9));
    }

    @Test
    void sorterRefusesWithAFullCursorOrWhileBusy() {
        fillChest();
        host.openChest(chest);
        player.containerMenu.setCarried(stack(Host.APPLE, 1));
        host.pressButton("S Box");
        // With an item on the cursor the sorter refuses before it starts.
        assertEquals("Cursor muss leer sein, bevor sortiert wird.", lastChat());

        player.containerMenu.setCarried(ItemStack.EMPTY);
        host.pressButton("S Box");
        host.pressButton("S Box");
        // A second press while the first job is running is refused.
        assertEquals("Sortierung läuft bereits. Bitte kurz warten.", lastChat());

        // Closing the chest drops the clicks planned for its slots instead of sending them to the
        // inventory, whose slots have the same ids.
        player.inventoryMenu.slots.get(3).set(stack(Host.ENDER_PEARL, 3));
        host.minecraft.screen.onClose();
        // The sorter notices the closed chest on its next tick.
        host.tick(1);
        assertEquals("Sortierung abgebrochen: Container wurde gewechselt.", lastChat());
        assertFalse(BzzBzzClientHelperClient.SORTER.isBusy());
        // The pearls in inventory menu slot 3 are untouched, so no click planned for the chest
        // reached that slot.
        assertStack(Host.ENDER_PEARL, 3, player.inventoryMenu.slots.get(3).getItem());
    }
}
