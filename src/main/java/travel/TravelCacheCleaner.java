/*
 * Finds and deletes the travel cache folder under filesDir.
 */
package travel;

import android.content.Context;

import java.io.File;

import cache.CacheStore;

/** The travel cache: <filesDir>/travel_cache. */
public class TravelCacheCleaner {

    /**
     * This is the application context, so a cleaner created from an activity does not keep that
     * activity alive.
     */
    private final Context context;

    public TravelCacheCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * This is static so other code can find the folder without making a cleaner.
     */
    public static File directory(Context context) {
        return new File(context.getFilesDir(), "travel_cache");
    }

    public void clear() {
        CacheStore.delete(directory(context));
    }
}
