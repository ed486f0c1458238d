// Stand-in for Mixin's @Inject; standin.MixinWeaver handles at = @At("TAIL") only.
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
    String[] method();

    At[] at();
}
