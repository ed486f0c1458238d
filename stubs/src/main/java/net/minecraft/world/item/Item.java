// Stand-in for Minecraft's Item: id, stack size and durability, registered on creation.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Item {
    private final Identifier id;
    private final int maxStackSize;
    private final int maxDamage;

    public Item(String path, int maxStackSize, int maxDamage) {
        this.id = Identifier.withDefaultNamespace(path);
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
        // Registers itself on construction; Minecraft items are registered through Items, not the
        // constructor.
        Registry.register(BuiltInRegistries.ITEM, id, this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    /** "oak_planks" is shown as "Oak Planks". */
    public Component getName() {
        // Minecraft translates the description id instead.
        StringBuilder name = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
