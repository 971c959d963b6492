// Stand-in for Mixin's CallbackInfoReturnable (not the real library): only what Bax uses.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    /** As in Mixin, setting a return value cancels the call. */
    public void setReturnValue(R value) {
        returnValue = value;
        cancel();
    }

    public R getReturnValue() {
        return returnValue;
    }
}
