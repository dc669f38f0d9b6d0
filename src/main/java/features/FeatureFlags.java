/*
 * Stores one on/off switch under "enabled" in the private "feature_flags" preferences.
 */
package features;

import android.content.Context;

/** The app's feature-flag switch, stored in preferences. */
public class FeatureFlags {

    private final Context context;

    public FeatureFlags(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setEnabled(boolean enabled) {
        // apply writes asynchronously, so the call returns before the value reaches disk.
        context.getSharedPreferences("feature_flags", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply();
    }
}
