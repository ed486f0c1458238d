// Stand-in for Fabric API's HudElementRegistry: attached elements are drawn by the host each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private HudElementRegistry() {
    }

    /**
     * Both identifiers are ignored and elements run in attach order; Fabric places each by them.
     */
    public static void attachElementBefore(Identifier beforeThis, Identifier identifier, HudElement element) {
        standin.Host.HUD_ELEMENTS.add(element);
    }
}
