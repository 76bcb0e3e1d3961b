/*
 * Context wrapper that adds nothing to ContextWrapper beyond passing the given Context to its
 * constructor.
 */
package app.support;

import android.content.Context;

import android.content.ContextWrapper;

public final class ContextView extends ContextWrapper {
    public ContextView(Context context) {
        super(context);
    }
}
