package com.zendelix.showcase;

import android.util.Log;

import com.zendelix.sdk.logging.Logger;

import java.util.Arrays;
import java.util.List;

/** Loggers for tracking events. */
public final class TrackingLoggers {

    private static final String TAG = "tracking";

    private TrackingLoggers() {
    }

    /** Passes on only messages that name one of the events, to logcat under the "tracking" tag. */
    public static Logger create(String... eventNames) {
        List<String> events = Arrays.asList(eventNames);
        return new Logger() {
            @Override
            protected void write(int priority, String tag, String message) {
                for (String event : events) {
                    if (message != null && message.contains(event)) {
                        Log.println(priority, TAG, event + " [" + tag + "] " + message);
                        return;
                    }
                }
            }
        };
    }
}
