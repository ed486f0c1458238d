// Stand-in for Minecraft's Options: the use and inventory keys and gamma.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, InputConstants.KEY_E, KeyMapping.Category.INVENTORY);
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5D, v -> v >= 0.0D && v <= 1.0D);

    public OptionInstance<Double> gamma() {
        return gamma;
    }
}
