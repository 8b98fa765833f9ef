/*
 * Converts dp to pixels by screen density; 8dp at density 2.0 gives 16px.
 */
package util;

import android.content.Context;

public abstract class DisplayUtils {

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
