/*
 * Keeps the audio guide's enabled flag in AudioGuideChecker in step with this started service and
 * its ongoing notification. Each start command enables the guide and reposts the notification with
 * the current track count under a fixed id. ACTION_STOP disables the guide and stops the service,
 * and onDestroy removes the notification.
 */
package com.zendelix.showcase.content.audioguide.player;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zendelix.navigation.R;

import audioguide.AudioGuideChecker;

/** The running audio guide: its status notification counts the guide's tracks. The stop action disables the guide. */
public class AudioGuideService extends Service {

    public static final String ACTION_STOP = "action_audio_guide_stop";
    private static final int NOTIFICATION_ID = 0xA6;

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which counts as a normal start here.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            AudioGuideChecker.setEnabled(this, false);
            stopSelf();
            return START_NOT_STICKY;
        }
        AudioGuideChecker.setEnabled(this, true);
        // The count is read on every start command, so starting again refreshes the text.
        int tracks = AudioGuideChecker.tracks(this).length;
        // The fixed id makes a repeated start replace the notification rather than add another.
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID,
                new NotificationCompat.Builder(this, getString(R.string.notification_channel_audioguide_id))
                        .setSmallIcon(android.R.drawable.ic_media_play)
                        .setContentTitle(getString(R.string.audio_guide))
                        .setContentText(getString(R.string.audio_guide_status, tracks))
                        .setOngoing(true)
                        .build());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The stop action reaches here too, because stopSelf ends in onDestroy, so its
        // notification is removed as well.
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
