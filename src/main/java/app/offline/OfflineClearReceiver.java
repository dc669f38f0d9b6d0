/*
 * A base receiver that turns the two clear-offline actions into callbacks. Register it with the
 * filter from createIntentFilter. onReceive then calls onStarted for STARTED, and onFinished with
 * the extras for FINISHED.
 */
package app.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Receives the local broadcasts of ClearOfflineDatabaseService. */
public abstract class OfflineClearReceiver extends BroadcastReceiver {

    public static final String ACTION_STARTED = "app.offline.OFFLINE_CLEAR_STARTED";
    public static final String ACTION_FINISHED = "app.offline.OFFLINE_CLEAR_FINISHED";
    public static final String EXTRA_SUCCESSFUL = "successful";
    public static final String EXTRA_ERROR = "error";

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter(ACTION_STARTED);
        filter.addAction(ACTION_FINISHED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action matches neither check and is ignored.
        if (ACTION_STARTED.equals(intent.getAction())) {
            onStarted();
        } else if (ACTION_FINISHED.equals(intent.getAction())) {
            // A FINISHED intent without the success extra counts as failed. The error is null when
            // that extra is absent.
            onFinished(intent.getBooleanExtra(EXTRA_SUCCESSFUL, false), intent.getStringExtra(EXTRA_ERROR));
        }
    }

    public abstract void onStarted();

    public abstract void onFinished(boolean successful, String error);
}
