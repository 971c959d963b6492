// Stand-in for Mixin's @At (not the real library): only what Bax uses; nothing is woven.
package org.spongepowered.asm.mixin.injection;

public @interface At {
    String value();

    String target() default "";
}
