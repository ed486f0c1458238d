// Stand-in for Mixin's @Shadow: the member already exists on the target and is not copied.
package org.spongepowered.asm.mixin;

public @interface Shadow {
}
