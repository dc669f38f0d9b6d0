// Stand-in for the map renderer SDK (its file source); it draws nothing, but really checks and keeps the cache path.
package com.mapbox.mapboxsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.Mapbox;

import java.io.File;

/** Keeps the directory of the map resources cache in SharedPreferences. */
public class FileSource {

    public interface ResourcesCachePathChangeCallback {
        void onSuccess(String path);

        void onError(String message);
    }

    private static final String PREFERENCES = "map_file_source";
    private static final String KEY_PATH = "resources_cache_path";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The kept path; the app's internal files directory until another is set. */
    public static String getResourcesCachePath(Context context) {
        return preferences(context).getString(KEY_PATH, context.getFilesDir().getAbsolutePath());
    }

    /**
     * Keeps path when it is (or can be made) a writable directory. The callback runs afterwards on the main
     * thread, as the real SDK answers asynchronously.
     */
    public static void setResourcesCachePath(String path, ResourcesCachePathChangeCallback callback) {
        Context context = Mapbox.getApplicationContext();
        String error = null;
        if (context == null) {
            error = "The map SDK is not initialised";
        } else {
            File dir = new File(path);
            if (path.isEmpty() || !(dir.isDirectory() || dir.mkdirs())) {
                error = "Path is not a directory: " + path;
            } else if (!dir.canWrite()) {
                error = "Path is not writable: " + path;
            } else {
                preferences(context).edit().putString(KEY_PATH, dir.getAbsolutePath()).apply();
            }
        }
        String message = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (message == null) {
                callback.onSuccess(path);
            } else {
                callback.onError(message);
            }
        });
    }
}
