/*
 * Provides one manager per application context. Boolean sync settings are stored in private
 * preferences under each enum name and default to false. Sync requests run in the background
 * through BaseRequest.async: each calls PlatformServer.sync, then writes a line to a file logger
 * whose enabling is tied to WRITE_SYNC_LOG_TO_FILE. logoutUser delegates to the OAX user API using
 * the stored application context.
 */
package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zendelix.platform.PlatformServer;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.sdk.logging.Logger;

import kotlin.Unit;

/** Sync settings and requests. Settings persist in SharedPreferences. */
public final class RepositoryManager {

    public enum BoolSyncSetting {
        WRITE_SYNC_LOG_TO_FILE, SYNC_IMAGES_WITH_MOBILE_DATA
    }

    private static RepositoryManager instance;

    private final Context context;
    private final SharedPreferences settings;
    private final Logger syncLogger;

    private RepositoryManager(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("oax_sync_settings", Context.MODE_PRIVATE);
        syncLogger = new FileLogger(context, "sync_log", false);
        syncLogger.setLogEnabled(() -> get(BoolSyncSetting.WRITE_SYNC_LOG_TO_FILE));
    }

    /** One manager for the application. */
    public static synchronized RepositoryManager instance(Context context) {
        // Rebuilt when the caller's application context differs from the stored one. The method is
        // synchronized so that two threads cannot each create a separate manager at the same time.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RepositoryManager(context.getApplicationContext());
        }
        return instance;
    }

    public void set(BoolSyncSetting setting, boolean value) {
        settings.edit().putBoolean(setting.name(), value).apply();
    }

    public boolean get(BoolSyncSetting setting) {
        return settings.getBoolean(setting.name(), false);
    }

    /** Writes the sync log file while WRITE_SYNC_LOG_TO_FILE is on. */
    public Logger getSyncLogger() {
        return syncLogger;
    }

    public void requestSync(SyncTrigger trigger, Repository.Type type) {
        sync(type.name(), trigger.name());
    }

    public void requestCommunitySync() {
        sync("COMMUNITY", SyncTrigger.USER.name());
    }

    private void sync(String what, String trigger) {
        new BaseRequest<>(() -> {
            // The log line is written only after the server call returns; if the call throws,
            // BaseRequest catches the exception and nothing is logged.
            PlatformServer.get(context).sync(what);
            syncLogger.log(Log.INFO, "Sync", "sync requested: " + what + " (trigger " + trigger + ")");
            return Unit.INSTANCE;
        }).async(null);
    }

    /** Ends the session of the signed-in user. */
    public BaseRequest<Unit> logoutUser() {
        return new OAX(context).community().user().logout();
    }
}
