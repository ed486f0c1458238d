/*
 * Exposes Minecraft's private item-use method and right-click delay counter through
 * MinecraftUseAccessor, so outside code can trigger a use and control how soon vanilla repeats it.
 */
package de.privinex.bzzbzzclienthelper.mixin;

import de.privinex.bzzbzzclienthelper.access.MinecraftUseAccessor;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin implements MinecraftUseAccessor {
    @Shadow
    private int rightClickDelay;

    @Shadow
    private void startUseItem() {
    }

    @Override
    public void bzzbzz$startUseItem() {
        this.startUseItem();
    }

    @Override
    public void bzzbzz$setRightClickDelay(int delay) {
        // Negative delays are clamped to zero; for example, -3 is stored as 0.
        this.rightClickDelay = Math.max(0, delay);
    }

    @Override
    public int bzzbzz$getRightClickDelay() {
        return this.rightClickDelay;
    }
}
