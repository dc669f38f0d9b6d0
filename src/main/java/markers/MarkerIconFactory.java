package markers;

import android.content.Context;
import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.annotations.Icon;

/** Turns bitmaps into map marker icons, each with its own id. One factory per process. */
public final class MarkerIconFactory {

    private static MarkerIconFactory instance;

    private int nextId;

    private MarkerIconFactory() {
    }

    public static synchronized MarkerIconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new MarkerIconFactory();
        }
        return instance;
    }

    public synchronized Icon createIcon(Bitmap bitmap) {
        return new Icon("marker_icon_" + nextId++, bitmap);
    }
}
