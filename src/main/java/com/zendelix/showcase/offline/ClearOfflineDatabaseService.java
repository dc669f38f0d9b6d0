package com.zendelix.showcase.offline;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import app.offline.OfflineClearReceiver;

/**
 * Deletes the offline data (saved content and offline maps) in the background and reports start
 * and finish as local broadcasts for OfflineClearReceiver. A start with the boolean extra
 * "action_cancel" stops a running clear; what is deleted by then stays deleted.
 */
public class ClearOfflineDatabaseService extends Service {

    public static final String EXTRA_CANCEL = "action_cancel";

    private static volatile boolean running;
    private volatile boolean cancelled;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(EXTRA_CANCEL, false)) {
            cancelled = true;
            if (!running) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        if (!running) {
            running = true;
            cancelled = false;
            broadcast(new Intent(OfflineClearReceiver.ACTION_STARTED));
            new Thread(this::clear, "offline-clear").start();
        }
        return START_NOT_STICKY;
    }

    private void clear() {
        String error = null;
        for (OfflineContent.Type type : OfflineContent.Type.values()) {
            File directory = OfflineContent.directory(this, type);
            if (!delete(directory)) {
                error = "Could not delete " + directory;
            }
        }
        // A cancelled run ends without an error: the user stopped it.
        Intent finished = new Intent(OfflineClearReceiver.ACTION_FINISHED)
                .putExtra(OfflineClearReceiver.EXTRA_SUCCESSFUL, error == null)
                .putExtra(OfflineClearReceiver.EXTRA_ERROR, error);
        new Handler(Looper.getMainLooper()).post(() -> {
            running = false;
            broadcast(finished);
            stopSelf();
        });
    }

    /** Deletes the file or folder with its contents; true when gone or cancelled. */
    private boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!cancelled) {
                    delete(child);
                }
            }
        }
        return cancelled || file.delete() || !file.exists();
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
