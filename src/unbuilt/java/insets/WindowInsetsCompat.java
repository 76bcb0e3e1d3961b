/*
 * Version-independent wrapper around window insets that sends every query to one implementation
 * object, chosen at construction from the running API level. ofView builds an instance from
 * platform insets. When the view is attached to a window, ofView also gives the instance the root
 * insets, the root view and the system UI visibility. Equality and hashing depend only on the
 * implementation's values.
 */
package insets;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

/**
 * Describes a set of insets for window content.
 */
public final class WindowInsetsCompat {
    /**
     * Fully consumed default, chosen once per process by API level. It is the API 34 or API 30
     * consumed instance, or the base root insets below API 30.
     */
    public static WindowInsetsCompat DEFAULT_INSETS;

    static {
        if (Build.VERSION.SDK_INT >= 34) {
            DEFAULT_INSETS = WindowInsetsApi34.CONSUMED_COMPAT;
        } else if (Build.VERSION.SDK_INT >= 30) {
            DEFAULT_INSETS = WindowInsetsApi30.CONSUMED_COMPAT;
        } else {
            DEFAULT_INSETS = WindowInsetsImpl.ROOT_INSETS;
        }
    }

    public final WindowInsetsImpl impl;

    /**
     * Uses the base implementation, whose queries return fixed defaults such as zero insets and
     * not consumed.
     */
    public WindowInsetsCompat() {
        impl = new WindowInsetsImpl(this);
    }

    /**
     * The newest matching level wins. For example, on API 32 the API 31 implementation is used,
     * and below API 28 the fallback is used.
     */
    public WindowInsetsCompat(final WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 34) {
            impl = new WindowInsetsApi34(this, insets);
        } else if (Build.VERSION.SDK_INT >= 31) {
            impl = new WindowInsetsApi31(this, insets);
        } else if (Build.VERSION.SDK_INT >= 30) {
            impl = new WindowInsetsApi30(this, insets);
        } else if (Build.VERSION.SDK_INT >= 29) {
            impl = new WindowInsetsApi29(this, insets);
        } else if (Build.VERSION.SDK_INT >= 28) {
            impl = new WindowInsetsApi28(this, insets);
        } else {
            impl = new WindowInsetsFallbackImpl(this, insets);
        }
    }

    public static WindowInsetsCompat ofView(
            View rootView,
            WindowInsets windowInsets) {
        // A null platform insets object throws NullPointerException here.
        final WindowInsetsCompat instance = new WindowInsetsCompat(Objects.requireNonNull(windowInsets));

        // A null or detached view leaves the instance without root insets, view or visibility.
        if (rootView != null && rootView.isAttachedToWindow()) {
            // Ensure the root instance is set

            final WindowInsetsCompat root = RootWindowInsetsHelper.getRootWindowInsets(rootView);
            instance.impl.setRootInsets(root);
            instance.impl.attachToView(rootView.getRootView());
            instance.impl.setVisibility(rootView.getWindowSystemUiVisibility());
        }

        return instance;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WindowInsetsCompat)) return false;
        WindowInsetsCompat that = (WindowInsetsCompat) other;
        // Two wrappers are equal when their implementations are equal, which compares derived
        // inset values rather than identity.
        return Objects.equals(impl, that.impl);
    }

    @Override
    public int hashCode() {
        return impl == null ? 0 : impl.hashCode();
    }
}
