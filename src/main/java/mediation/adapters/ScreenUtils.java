/*
 * Answers screen questions from the context's resources, with defaults when there is no context:
 * not a tablet, and a density of 1.
 */
package mediation.adapters;

import android.content.Context;

/** Screen information of the device. */
public class ScreenUtils {
    private final Context context;

    public ScreenUtils(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Whether the screen's smallest width is a tablet's, 600dp or more. */
    public boolean isTablet() {
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Density-independent pixels in the screen's pixels. */
    public int dpToPx(int dp) {
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 50dp at density 2.625 gives 131.25 + 0.5, which
        // truncates to 131.
        return (int) (dp * density + 0.5f);
    }
}
