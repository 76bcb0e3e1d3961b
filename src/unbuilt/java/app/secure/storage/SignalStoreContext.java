package app.secure.storage;

import android.content.Context;

import support.ContextHolder;

/**
 * Thin ContextHolder subclass that only forwards the given Android Context upward.
 */
public final class SignalStoreContext extends ContextHolder {
    public SignalStoreContext(Context context) {
        super(context);
    }
}
