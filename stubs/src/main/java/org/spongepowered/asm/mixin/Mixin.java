// Stand-in for Mixin's @Mixin (not the real library): only what Bax uses; nothing is woven.
package org.spongepowered.asm.mixin;

public @interface Mixin {
    Class<?>[] value();
}
