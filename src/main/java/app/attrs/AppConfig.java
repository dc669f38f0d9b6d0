package app.attrs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zendelix.navigation.R;

/** App-wide switches read from the default preferences. */
public abstract class AppConfig {

    // Set by the first instance (the Application's); the static switches read through it.
    protected static volatile Context appContext;

    protected AppConfig(Context context) {
        appContext = context.getApplicationContext();
    }

    public abstract boolean isDeveloperMode();

    /** The developer "write log" switch; false before the app has started. */
    public static boolean isLoggingEnabled() {
        Context context = appContext;
        return context != null && preferences(context).getBoolean(context.getString(R.string.preference_key_app_developer_write_log), false);
    }

    protected static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
