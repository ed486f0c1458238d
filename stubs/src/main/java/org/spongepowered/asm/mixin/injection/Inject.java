// Stand-in for Mixin's @Inject; standin.MixinWeaver handles at = @At("TAIL") and a cancellable
// @At("HEAD") only.
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
    String[] method();

    At[] at();

    boolean cancellable() default false;
}
