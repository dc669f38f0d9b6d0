/*
 * Receives the result of a request to move the map resources cache. On failure it puts the list
 * preference back on the path the cache still uses. onSuccess does nothing. onError shows the
 * error text as a long toast only in developer mode, then resets the value whether or not the
 * toast appeared.
 */
package app.settings;

import android.content.Context;
import android.widget.Toast;

import androidx.preference.ListPreference;

import com.mapbox.mapboxsdk.storage.FileSource;
import com.zendelix.showcase.OAApplication;

import app.attrs.AppConfig;

public class CachePathChangeCallback implements FileSource.ResourcesCachePathChangeCallback {

    /**
     * Gives onError a context; once the fragment is detached, getContext returns null and the
     * error is dropped.
     */
    public final SettingsFragment settingsFragment;
    public final ListPreference preference;

    public CachePathChangeCallback(SettingsFragment settingsFragment, ListPreference preference) {
        this.settingsFragment = settingsFragment;
        this.preference = preference;
    }

    @Override
    public void onSuccess(final String absolutePath) {
    }

    @Override
    public void onError(final String error) {
        Context context = settingsFragment.getContext();

        // An early return also skips the reset, so the list keeps the rejected path that its
        // change listener already stored.
        if (context == null) {
            return;
        }

        // Show an error notification in developer mode.
        AppConfig appConfig = OAApplication.getAppServices(context);
        if (appConfig != null && appConfig.isDeveloperMode()) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }

        // Reset the preference value in either case.
        preference.setValue(FileSource.getResourcesCachePath(context));
    }

}
