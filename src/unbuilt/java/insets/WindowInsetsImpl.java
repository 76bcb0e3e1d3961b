/*
 * Base insets implementation that the version-specific ones extend. On its own it reports no
 * display cutout, zero insets, all types visible, not consumed and not round, and its setters do
 * nothing. Its root, consumed and stable getters return the owning wrapper unchanged; only
 * subclasses that override them return other objects. Equality and hashing use the same five
 * derived values, so implementations that report the same values are equal whatever their class.
 */
package insets;

import android.os.Build;
import android.view.View;

import graphics.Insets;

import java.util.Objects;

/**
 * Base WindowInsets implementation.
 */
public class WindowInsetsImpl {

    // Fully consumed insets, built with the builder for the running API level.
    public static final WindowInsetsCompat ROOT_INSETS;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        // Each step reads the impl of the wrapper the previous step returned, so the chain runs
        // builder, root, consumed, then stable. With this base class every step would return the
        // same wrapper.
        ROOT_INSETS = (sdkInt >= 34 ? new WindowInsetsBuilderApi34()
                : sdkInt >= 31 ? new WindowInsetsBuilderApi31()
                : sdkInt >= 30 ? new WindowInsetsBuilderApi30()
                : sdkInt >= 29 ? new WindowInsetsBuilderApi29()
                : new WindowInsetsBuilderFallback()).build()
                .impl.getRootCompat().impl.getConsumed().impl.getStable();
    }

    /**
     * The owning wrapper, returned by the base root, consumed and stable getters.
     */
    public final WindowInsetsCompat insets;

    public WindowInsetsImpl(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }

    public void attachToView(View view) {
    }

    public void setRootInsets(WindowInsetsCompat insets) {
    }

    public WindowInsetsCompat getRootCompat() {
        return insets;
    }

    public WindowInsetsCompat getConsumed() {
        return insets;
    }

    public WindowInsetsCompat getStable() {
        return insets;
    }

    public void setInsets(Insets[] insets) {
    }

    public void setSystemInsets(Insets systemInsets) {
    }

    public void setVisibility(int visibility) {
    }

    public boolean isVisible(int typeMask) {
        return true;
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public Insets getInsets() {
        return Insets.NONE;
    }

    /**
     * System, tappable and mandatory insets all default to getInsets. A subclass that overrides
     * only getInsets therefore changes all three.
     */
    public Insets getSystemInsets() {
        return getInsets();
    }

    public Insets getStableInsets() {
        return Insets.NONE;
    }

    public Insets getTappableInsets() {
        return getInsets();
    }

    public Insets getMandatoryInsets() {
        return getInsets();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WindowInsetsImpl)) return false;
        WindowInsetsImpl impl = (WindowInsetsImpl) other;
        // Compares the consumed and round flags, the insets, the stable insets and the display
        // cutout. The owning wrapper is not compared.
        return isConsumed() == impl.isConsumed()
                && isRound() == impl.isRound()
                && Objects.equals(getInsets(), impl.getInsets())
                && Objects.equals(getStableInsets(), impl.getStableInsets())
                && Objects.equals(getDisplayCutout(), impl.getDisplayCutout());
    }

    @Override
    public int hashCode() {
        // Built from the same five values that equals compares, so equal objects get equal hashes.
        return Objects.hash(isConsumed(), isRound(), getInsets(),
                getStableInsets(), getDisplayCutout());
    }
}
