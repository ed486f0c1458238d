// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), armour 36-39 (feet to
// head) and the off hand at 40.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private final ItemStack[] items = new ItemStack[41];
    private final Player player;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    static int slotIndex(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> -1;
            case OFFHAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int selected) {
        this.selected = selected;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        // A negative slot, as MAINHAND's -1, means the selected hotbar slot; Minecraft's inventory
        // treats a negative index as out of range.
        return items[slot < 0 ? selected : slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot < 0 ? selected : slot] = stack;
    }
}
