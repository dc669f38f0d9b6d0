/*
 * Keeps one boolean under a fixed key in the private offline_update_state preferences file. It
 * reads false until setPending stores a value.
 */
package app.offline;

import android.content.Context;
import android.content.SharedPreferences;

/** Whether an update of the offline repository is pending. */
public class OfflineUpdateState {

    private static final String KEY_PENDING = "pending";

    private final SharedPreferences preferences;

    public OfflineUpdateState(Context context) {
        preferences = context.getSharedPreferences("offline_update_state", Context.MODE_PRIVATE);
    }

    public boolean isPending() {
        return preferences.getBoolean(KEY_PENDING, false);
    }

    public void setPending(boolean pending) {
        // apply writes to disk in the background, but isPending sees the new value at once.
        preferences.edit().putBoolean(KEY_PENDING, pending).apply();
    }
}
