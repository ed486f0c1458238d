// Stand-in for Mixin's @Unique: the member is copied onto the target.
package org.spongepowered.asm.mixin;

public @interface Unique {
}
