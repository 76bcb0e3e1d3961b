/*
 * Context wrapper that adds nothing to ContextBase beyond passing the given Context to its
 * constructor.
 */
package app.support;

import android.content.Context;

import base.ContextBase;

public final class ContextView extends ContextBase {
    public ContextView(Context context) {
        super(context);
    }
}
