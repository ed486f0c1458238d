package de.privinex.bzzbzzclienthelper.hud;

import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;

/**
 * Raises gamma above vanilla's maximum of 1.0 while Fullbright is on and restores the player's own
 * value when it goes off.
 */
public final class FullbrightController {
    /**
     * Far above the 0..1 range that the gamma slider allows.
     */
    private static final double FULLBRIGHT_GAMMA = 15.0D;

    private final BzzConfig config;
    private Double savedGamma = null;

    public FullbrightController(BzzConfig config) {
        this.config = config;
    }

    public void tick(Minecraft client) {
        if (client == null || client.options == null) return;
        OptionInstance<Double> gamma = client.options.gamma();

        if (config.fullbrightEnabled) {
            // Captured once per on-period, so the raised value is never stored as the player's
            // own.
            if (savedGamma == null) {
                savedGamma = gamma.get();
            }
            // Checked every tick, so gamma set back to the slider range is raised again.
            if (gamma.get() < FULLBRIGHT_GAMMA) {
                writeGamma(gamma, FULLBRIGHT_GAMMA);
            }
        } else if (savedGamma != null) {
            gamma.set(savedGamma);
            // Clearing lets the next switch-on capture the value current at that time.
            savedGamma = null;
        }
    }

    /**
     * OptionInstance.set rejects values outside 0..1, so the value field is written directly.
     */
    private static void writeGamma(OptionInstance<Double> gamma, double value) {
        try {
            Field f = OptionInstance.class.getDeclaredField("value");
            f.setAccessible(true);
            f.set(gamma, value);
        } catch (Throwable ignored) {
        }
    }
}
