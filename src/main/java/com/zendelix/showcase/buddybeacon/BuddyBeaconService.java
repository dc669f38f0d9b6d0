/*
 * A started, unbound service that keeps an ongoing notification while the beacon is on. It mirrors
 * its state in two places: the static running flag that BuddyBeaconController reads, and the
 * persisted request flag in BuddyBeaconHelper. Each start command rebuilds the notification from
 * the latest known location. ACTION_STOP clears the request and stops the service, and onDestroy
 * clears running and removes the notification.
 */
package com.zendelix.showcase.buddybeacon;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zendelix.navigation.R;

import java.util.Locale;

import geolocation.LocationProvider;

/**
 * Shares the user's position with buddies: its status notification shows the last known location.
 * Starting it records the request, so the app restarts it at the next start; the stop action ends both.
 */
public class BuddyBeaconService extends Service {

    public static final String ACTION_STOP = "action_beacon_stop";
    private static final int NOTIFICATION_ID = 0xBEAC;

    /**
     * volatile so a read on another thread sees the latest value written here.
     */
    static volatile boolean running;

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Checked first, so a stop intent never sets running or the request flag; stopSelf leads
        // to onDestroy, which clears running.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            BuddyBeaconHelper.setRequested(this, false);
            stopSelf();
            return START_NOT_STICKY;
        }
        running = true;
        BuddyBeaconHelper.setRequested(this, true);
        // Null while no position is known, which shows the waiting text instead of coordinates.
        Location location = LocationProvider.lastKnownLocation(this);
        String status = location == null ? getString(R.string.buddybeacon_status_waiting)
                : getString(R.string.buddybeacon_status_sharing,
                String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
        NotificationManager manager = getSystemService(NotificationManager.class);
        // The fixed id makes each start replace the previous notification instead of adding one.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, getString(R.string.notification_channel_buddybeacon_id))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.buddybeacon_heading))
                .setContentText(status)
                .setOngoing(true)
                .build());
        // START_STICKY lets the system recreate the service after killing it; the redelivered
        // intent is then null, which the check above treats as a normal start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is only started.
        return null;
    }
}
