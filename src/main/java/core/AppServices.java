package core;

import android.content.Context;
import android.util.Log;

import com.zendelix.navigation.R;
import com.zendelix.showcase.OAApplication;

import app.attrs.AppConfig;

/** The app's services; answers developer mode and the log switches from the default preferences. */
public class AppServices extends AppConfig {

    public AppServices(OAApplication application) {
        super(application);
    }

    public static boolean isLogEnabled() {
        return isLoggingEnabled();
    }

    /** The chosen android.util.Log priority; Log.WARN when unset or unreadable. */
    public static int getLogPriority() {
        Context context = appContext;
        if (context == null) {
            return Log.WARN;
        }
        try {
            return Integer.parseInt(preferences(context).getString(context.getString(R.string.preference_key_app_developer_log_priority), ""));
        } catch (NumberFormatException e) {
            return Log.WARN;
        }
    }

    @Override
    public boolean isDeveloperMode() {
        return preferences(appContext).getBoolean(appContext.getString(R.string.preference_key_app_developer_mode), false);
    }
}
