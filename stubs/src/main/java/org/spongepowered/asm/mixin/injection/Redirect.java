// Stand-in for Mixin's @Redirect (not the real library): only what Bax uses; nothing is woven.
package org.spongepowered.asm.mixin.injection;

public @interface Redirect {
    String[] method();

    At at();
}
