// Stand-in for Mixin's @Mixin; read from the class file by standin.MixinWeaver.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Mixin {
    Class<?>[] value();
}
