/*
 * Reads, writes and observes one boolean under the buddy beacon request key in the default
 * SharedPreferences. BuddyBeaconService writes it through setRequested, and observers get the
 * current value at once and then each change.
 */
package com.zendelix.showcase.buddybeacon;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zendelix.navigation.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The "buddy beacon requested" flag in the default preferences. */
public final class BuddyBeaconHelper {

    // SharedPreferences keeps its listeners weakly; these stay registered for the process.
    private static final List<SharedPreferences.OnSharedPreferenceChangeListener> LISTENERS = new ArrayList<>();

    private BuddyBeaconHelper() {
    }

    /** Delivers the current flag now and every later change of it. */
    public static void observeStartRequests(Context context, Function1<Boolean, Unit> callback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.preference_key_buddy_beacon_requested);
        // The listener is called for changes to any key; the key check keeps only this flag, and
        // its new value is read from the passed preferences.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, changed) -> {
            if (key.equals(changed)) {
                callback.invoke(prefs.getBoolean(key, false));
            }
        };
        // The list is a plain ArrayList shared by every call, so additions are guarded.
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
        // Registering before the first read means a change between the two is not missed; the
        // callback may then see one value twice.
        preferences.registerOnSharedPreferenceChangeListener(listener);
        callback.invoke(preferences.getBoolean(key, false));
    }

    static void setRequested(Context context, boolean requested) {
        // apply updates the in-memory value and notifies listeners at once, and writes to disk in
        // the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.preference_key_buddy_beacon_requested), requested).apply();
    }
}
