// Stand-in for Mixin's @Inject (not the real library): only what Bax uses; nothing is woven.
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
    String[] method();

    At[] at();

    boolean cancellable() default false;
}
