package bootstrap;

import android.content.Context;

import com.zendelix.showcase.offline.OfflineContent;

import settings.AppInitializer;
import travel.TravelCacheCleaner;

/** Start setup: the app's data folders (offline content, skyline data, travel cache); the log folder comes with the first log. */
public final class Bootstrap {

    private Bootstrap() {
    }

    public static void run(Context context) {
        //noinspection ResultOfMethodCallIgnored
        OfflineContent.directory(context, OfflineContent.Type.OOI).mkdirs();
        //noinspection ResultOfMethodCallIgnored
        AppInitializer.skylineDirectory(context).mkdirs();
        //noinspection ResultOfMethodCallIgnored
        TravelCacheCleaner.directory(context).mkdirs();
    }
}
