/*
 * Draws the default map marker icon at runtime: a filled circle sized in dp and converted to
 * pixels for the current display.
 */
package icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import units.DensityUtils;

public final class MarkerIconUtils {

    private static final float SIZE_DP = 16f;
    private static final int COLOR = 0xFFD32F2F;

    private MarkerIconUtils() {
    }

    /** A 16dp bitmap holding one solid red circle. */
    public static Bitmap getMarkerIcon(Context context) {
        // For example, at density 2.625 this is 16 × 2.625 = 42 px. The minimum of 1 keeps
        // createBitmap from getting a zero size on a very low density.
        int size = Math.max(1, Math.round(DensityUtils.dpToPx(context, SIZE_DP)));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLOR);
        // The centre and radius are both half the side, so the circle touches all four edges.
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }
}
