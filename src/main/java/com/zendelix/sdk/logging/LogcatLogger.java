/*
 * Passes each line that clears the base filter straight to logcat.
 */
package com.zendelix.sdk.logging;

import android.util.Log;

public class LogcatLogger extends Logger {

    @Override
    protected void write(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
