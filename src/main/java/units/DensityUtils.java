package units;

import android.content.Context;

public final class DensityUtils {

    private DensityUtils() {
    }

    /** Density-independent pixels to pixels on this device's display. */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
