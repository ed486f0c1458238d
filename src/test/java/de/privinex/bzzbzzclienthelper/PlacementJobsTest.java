/*
 * Drives held-use block placement and auto-replace through game ticks against one stone block in
 * front of the player, then checks which blocks were placed and the stack counts in the inventory.
 * Each test starts with that stone set and the crosshair on its top face.
 */
package de.privinex.bzzbzzclienthelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.privinex.bzzbzzclienthelper.ui.BzzConfigScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

class PlacementJobsTest extends HostTestBase {
    private final BlockPos base = new BlockPos(0, 63, 3);
    private Inventory inventory;

    /**
     * Runs after the superclass launch, so player and host already exist.
     */
    @BeforeEach
    void standBeforeAStone() {
        inventory = player.getInventory();
        // Flag 3 updates neighbours and notifies clients, the usual placement flags.
        host.minecraft.level.setBlock(base, Host.STONE.defaultBlockState(), 3);
        host.lookAtBlock(base, Direction.UP);
    }

    private boolean placed(BlockPos pos) {
        return !host.minecraft.level.getBlockState(pos).isAir();
    }

    @Test
    void holdingUseOnASteadyTargetPlacesOncePerFace() {
        inventory.setItem(0, new ItemStack(Host.COBBLESTONE_ITEM, 64));
        host.minecraft.options.keyUse.setDown(true);
        host.tick(3);
        assertFalse(placed(base.relative(Direction.UP)));
        host.tick(1);
        assertTrue(placed(base.relative(Direction.UP)));
        assertEquals(63, inventory.getItem(0).getCount());

        host.tick(20);
        assertEquals(63, inventory.getItem(0).getCount());

        host.lookAtBlock(base, Direction.NORTH);
        host.tick(10);
        assertTrue(placed(base.relative(Direction.NORTH)));
        assertEquals(62, inventory.getItem(0).getCount());
    }

    @Test
    void noAssistWithAScreenOpenOrWhenDisabled() {
        inventory.setItem(0, new ItemStack(Host.COBBLESTONE_ITEM, 64));
        host.minecraft.options.keyUse.setDown(true);
        host.minecraft.setScreenAndShow(new BzzConfigScreen(Component.literal("Bzz Bzz Config"), null, config()));
        host.tick(10);
        host.minecraft.setScreenAndShow(null);
        config().accurateBlockPlacementEnabled = false;
        host.tick(10);
        assertEquals(64, inventory.getItem(0).getCount());
    }

    @Test
    void autoReplaceRefillsTheSelectedSlotWhenTheLastBlockIsPlaced() {
        inventory.setItem(0, new ItemStack(Host.COBBLESTONE_ITEM, 1));
        inventory.setItem(20, new ItemStack(Host.COBBLESTONE_ITEM, 30));
        host.minecraft.options.keyUse.setDown(true);
        host.tick(6);

        assertTrue(placed(base.relative(Direction.UP)));
        assertSame(Host.COBBLESTONE_ITEM, inventory.getItem(0).getItem());
        assertEquals(30, inventory.getItem(0).getCount());
        assertTrue(inventory.getItem(20).isEmpty());
    }

    @Test
    void autoReplaceTakesASpareToolWhenTheHeldOneBreaks() {
        ItemStack spare = new ItemStack(Host.DIAMOND_PICKAXE, 1);
        spare.setDamageValue(200);
        inventory.setItem(0, new ItemStack(Host.DIAMOND_PICKAXE, 1));
        inventory.setItem(15, spare);
        host.tick(1);
        inventory.setItem(0, ItemStack.EMPTY);
        host.tick(1);

        assertSame(spare, inventory.getItem(0));
    }

    @Test
    void autoReplaceWorksInAChestMenuAndNotWhenOff() {
        // With auto-replace off, an emptied slot stays empty.
        config().autoReplaceBlocksEnabled = false;
        inventory.setItem(0, new ItemStack(Host.COBBLESTONE_ITEM, 1));
        inventory.setItem(20, new ItemStack(Host.COBBLESTONE_ITEM, 30));
        host.tick(1);
        inventory.setItem(0, ItemStack.EMPTY);
        host.tick(2);
        assertTrue(inventory.getItem(0).isEmpty());

        // The chest's screen is closed again while its menu stays, so the 63-slot layout is used.
        config().autoReplaceBlocksEnabled = true;
        inventory.setItem(0, new ItemStack(Host.COBBLESTONE_ITEM, 1));
        host.openChest(new SimpleContainer(27));
        host.minecraft.screen = null;
        host.tick(1);
        inventory.setItem(0, ItemStack.EMPTY);
        // Twelve ticks give the refill time to come through the chest menu's slot layout.
        host.tick(12);
        assertEquals(30, inventory.getItem(0).getCount());
    }
}
