// Stand-in for Minecraft's Options: the use key and gamma.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5D, v -> v >= 0.0D && v <= 1.0D);

    public OptionInstance<Double> gamma() {
        return gamma;
    }
}
