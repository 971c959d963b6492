// Stand-in for Mixin's @Shadow (not the real library): only what Bax uses; nothing is woven.
package org.spongepowered.asm.mixin;

public @interface Shadow {
}
