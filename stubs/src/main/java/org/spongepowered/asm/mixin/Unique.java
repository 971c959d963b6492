// Stand-in for Mixin's @Unique (not the real library): only what Bax uses; nothing is woven.
package org.spongepowered.asm.mixin;

public @interface Unique {
}
