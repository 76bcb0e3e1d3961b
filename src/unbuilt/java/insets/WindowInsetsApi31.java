/*
 * Insets implementation for API 31 and up; it adds nothing to the API 30 one and only forwards
 * construction.
 */
package insets;

import android.view.WindowInsets;

public class WindowInsetsApi31 extends WindowInsetsApi30 {

    public WindowInsetsApi31(WindowInsetsCompat windowInsetsCompat,
                             WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
    }

}
