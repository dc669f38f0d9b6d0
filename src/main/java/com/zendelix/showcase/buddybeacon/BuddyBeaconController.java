package com.zendelix.showcase.buddybeacon;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Whether the beacon can run here and whether it runs. */
public class BuddyBeaconController {

    private final Context context;

    public BuddyBeaconController(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The beacon shares the position, so it needs a location permission. */
    public boolean canStart() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRunning() {
        return BuddyBeaconService.running;
    }
}
