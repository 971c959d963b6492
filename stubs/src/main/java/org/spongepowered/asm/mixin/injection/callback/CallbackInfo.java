// Stand-in for Mixin's CallbackInfo (not the real library): only what Bax uses.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /**
     * Always cancels here; Mixin's CallbackInfo throws when the injection is not cancellable.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
