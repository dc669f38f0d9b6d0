/*
 * Picks the freshest cached device location without asking for a new fix. It checks the location
 * permissions first, then compares the last known fix of every enabled provider by time and keeps
 * the newest one.
 */
package geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public final class LocationProvider {

    private LocationProvider() {
    }

    /** The newest last known location over the enabled providers; null without permission, providers or fix. */
    @Nullable
    public static Location lastKnownLocation(@Nullable Context context) {
        // Because && binds tighter than ||, this reads "no context, or neither fine nor coarse
        // permission granted", so either permission alone is enough to continue.
        if (context == null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are listed. A provider with no cached fix returns null and is
        // skipped.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix wins by its time, not by its accuracy. Two fixes with equal times
                // keep the one seen first.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // With coarse permission only, fine providers refuse
            }
        }
        return best;
    }
}
