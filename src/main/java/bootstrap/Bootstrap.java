package bootstrap;

import android.content.Context;

import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.showcase.offline.OfflineContent;

import settings.AppInitializer;
import travel.TravelCacheCleaner;

/** Start setup: the app's data folders (logs, offline content, skyline data, travel cache). */
public final class Bootstrap {

    private Bootstrap() {
    }

    public static void run(Context context) {
        FileLogger.getLogFolder(context); // creates it
        //noinspection ResultOfMethodCallIgnored
        OfflineContent.directory(context, OfflineContent.Type.OOI).mkdirs();
        //noinspection ResultOfMethodCallIgnored
        AppInitializer.skylineDirectory(context).mkdirs();
        //noinspection ResultOfMethodCallIgnored
        TravelCacheCleaner.directory(context).mkdirs();
    }
}
