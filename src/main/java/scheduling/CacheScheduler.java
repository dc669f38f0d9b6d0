package scheduling;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs the cache cleanup when the app goes to the background (ON_STOP of the process lifecycle), at most once
 * per 24 hours: the last run time is kept in preferences, and the first background after install runs it.
 */
public final class CacheScheduler {

    private static final long INTERVAL_MS = 24L * 60 * 60 * 1000;
    private static final String KEY_LAST_RUN = "last_run";

    private CacheScheduler() {
    }

    /** Call on the main thread (lifecycle observers are added there). */
    public static void schedule(Context context, LifecycleOwner owner, Function0<Unit> job) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("cache_scheduler", Context.MODE_PRIVATE);
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStop(@NonNull LifecycleOwner source) {
                long now = System.currentTimeMillis();
                long last = preferences.getLong(KEY_LAST_RUN, 0);
                // A last run in the future (clock turned back) counts as due.
                if (now - last >= INTERVAL_MS || last > now) {
                    preferences.edit().putLong(KEY_LAST_RUN, now).apply();
                    job.invoke();
                }
            }
        });
    }
}
