/*
 * Both suppliers are read again on every log call, so enablement and minimum priority can change
 * at runtime. log checks both and only then calls the subclass's write. By default everything is
 * written.
 */
package com.zendelix.sdk.logging;

import android.util.Log;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/** Base logger: writes only when enabled and the priority reaches the set one (android.util.Log priorities). */
public abstract class Logger {

    private BooleanSupplier enabled = () -> true;
    private IntSupplier priority = () -> Log.VERBOSE;

    public void setLogEnabled(BooleanSupplier enabled) {
        this.enabled = enabled;
    }

    public void setLogPriority(IntSupplier priority) {
        this.priority = priority;
    }

    public boolean isConfidentialLogger() {
        return false;
    }

    public void log(int priority, String tag, String message) {
        // A priority equal to the minimum passes: WARN (5) against a WARN minimum is written.
        if (enabled.getAsBoolean() && priority >= this.priority.getAsInt()) {
            write(priority, tag, message);
        }
    }

    protected abstract void write(int priority, String tag, String message);
}
