/*
 * Insets implementation for API 34 and up. It adds a shared fully consumed instance and answers
 * per-type visibility from the platform insets.
 */
package insets;

import android.view.WindowInsets;

public final class WindowInsetsApi34 extends WindowInsetsApi31 {

    /**
     * Wraps the platform's consumed insets with no view, so ofView skips the root setup step.
     */
    public static final WindowInsetsCompat CONSUMED_COMPAT =
            WindowInsetsCompat.ofView(null, WindowInsets.CONSUMED);

    public WindowInsetsApi34(WindowInsetsCompat windowInsetsCompat,
                             WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
    }

    /**
     * Converts the compat type mask to platform type bits before asking the inherited platform
     * insets.
     */
    @Override
    public boolean isVisible(int windowInsetsType) {
        return platformInsets.isVisible(
                WindowInsetsTypes.toPlatformType(windowInsetsType));
    }
}
