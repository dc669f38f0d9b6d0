/*
 * Sends each message to the platform log and, when the SDK has a shared configuration, to that
 * configuration's logger with the same priority and tag; debug and info use the fixed tag.
 */
package core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OA;

/** App log: android.util.Log plus the loggers of the shared configuration. */
public final class AppLog {

    private static final String TAG = "App";

    private AppLog() {
    }

    /** Writes a start line with the app version. */
    public static void init(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info, the start line is still written.
            version = "unknown";
        }
        info("start " + context.getPackageName() + " " + version);
    }

    public static void debug(String message) {
        log(Log.DEBUG, TAG, message);
    }

    public static void info(String message) {
        log(Log.INFO, TAG, message);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
        // Until a shared configuration exists, messages reach only android.util.Log.
        Configuration configuration = OA.getSharedConfiguration();
        if (configuration != null) {
            configuration.getLogger().log(priority, tag, message);
        }
    }
}
