package de.privinex.bzzbzzclienthelper.access;

/**
 * Implemented on Minecraft by MinecraftMixin; the placement controller casts the client to it.
 */
public interface MinecraftUseAccessor {
    /**
     * The bzzbzz$ prefix keeps these mixin members from clashing on Minecraft.
     */
    void bzzbzz$startUseItem();

    void bzzbzz$setRightClickDelay(int delay);

    int bzzbzz$getRightClickDelay();
}
