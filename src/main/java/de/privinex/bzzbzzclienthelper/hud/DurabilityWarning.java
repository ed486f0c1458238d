package de.privinex.bzzbzzclienthelper.hud;

import de.privinex.bzzbzzclienthelper.BzzBzzClientHelperClient;
import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Warns once with a local message when a damageable item in an included slot falls to a tenth of
 * its durability or less; the slot warns again only after the item was repaired or swapped.
 */
public final class DurabilityWarning {
    private final BzzConfig config;
    /**
     * Holds the item type warned about per slot. Swapping in another worn item of the same type
     * therefore stays quiet.
     */
    private final Map<EquipmentSlot, Item> warned = new EnumMap<>(EquipmentSlot.class);

    public DurabilityWarning(BzzConfig config) {
        this.config = config;
    }

    public void tick(Minecraft client) {
        if (!config.durabilityWarningEnabled || client == null || client.player == null) return;

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!isIncluded(slot)) continue;

            ItemStack stack = client.player.getItemBySlot(slot);
            // Clearing the mark here lets a new damageable item in this slot warn fresh.
            if (stack == null || stack.isEmpty() || !stack.isDamageableItem()) {
                warned.remove(slot);
                continue;
            }

            int max = stack.getMaxDamage();
            int remaining = max - stack.getDamageValue();
            // The limit is a tenth of max, at least 1. For max 250 it warns at 25 or less; for max
            // 5, 5/10 is 0, so the limit becomes 1.
            if (remaining > Math.max(1, max / 10)) {
                // Repaired above the limit: the next drop warns again.
                warned.remove(slot);
                continue;
            }

            // An item already warned about stays quiet until it changes.
            if (warned.get(slot) == stack.getItem()) continue;
            warned.put(slot, stack.getItem());
            BzzBzzClientHelperClient.sendLocalMessage(client, "Haltbarkeit niedrig: " + stack.getHoverName().getString() + " (" + remaining + "/" + max + ")");
        }
    }

    private boolean isIncluded(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> config.durabilityWarningIncludeMainHand;
            case OFFHAND -> config.durabilityWarningIncludeOffHand;
            // Every slot other than the two hands falls under the armour setting.
            default -> config.durabilityWarningIncludeArmor;
        };
    }
}
