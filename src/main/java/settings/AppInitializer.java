/*
 * Points the skyline library at an app-private folder under the files directory.
 */
package settings;

import android.content.Context;

import com.zendelix.skyline.misc.SkylineDataUtils;

import java.io.File;

/** The last start step. */
public final class AppInitializer {

    private AppInitializer() {
    }

    /** The skyline data: <filesDir>/skyline. */
    public static File skylineDirectory(Context context) {
        // This is under filesDir, not the cache directory, so the system does not clear it on its
        // own.
        return new File(context.getFilesDir(), "skyline");
    }

    public static void initialize(Context context) {
        SkylineDataUtils.setDataDirectory(skylineDirectory(context));
    }
}
