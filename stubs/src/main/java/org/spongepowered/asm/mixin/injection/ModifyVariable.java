// Stand-in for Mixin's @ModifyVariable (not the real library): only what Bax uses; nothing is woven.
package org.spongepowered.asm.mixin.injection;

public @interface ModifyVariable {
    String[] method();

    At at();

    boolean argsOnly() default false;
}
