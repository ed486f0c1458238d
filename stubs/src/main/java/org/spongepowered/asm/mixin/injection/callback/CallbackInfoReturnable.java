// Stand-in for Mixin's CallbackInfoReturnable: a return value set by a handler cancels the method
// and is returned in its place.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable) {
        super(name, cancellable);
    }

    /**
     * Mixin throws here when the callback is not cancellable.
     */
    public void setReturnValue(R returnValue) {
        this.returnValue = returnValue;
        cancel();
    }

    public boolean getReturnValueZ() {
        return (Boolean) returnValue;
    }
}
