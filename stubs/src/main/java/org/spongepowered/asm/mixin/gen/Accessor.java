// Stand-in for Mixin's @Accessor (not the real library): only what Bax uses; nothing is woven.
package org.spongepowered.asm.mixin.gen;

public @interface Accessor {
    String value() default "";
}
