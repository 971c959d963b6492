// Stand-in for Mixin's @Invoker (not the real library): only what Bax uses; nothing is woven.
package org.spongepowered.asm.mixin.gen;

public @interface Invoker {
    String value() default "";
}
