package logging;

import android.util.Log;

import core.AppLog;

/** Warnings to android.util.Log and the loggers of the shared configuration. */
public final class ErrorLog {

    private ErrorLog() {
    }

    public static void warn(String tag, String message) {
        AppLog.log(Log.WARN, tag, message);
    }
}
