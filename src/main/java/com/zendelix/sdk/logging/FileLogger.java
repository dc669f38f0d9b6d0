/*
 * Writes log lines to a text file in the app's private files folder, after the base Logger has
 * checked enablement and priority. The two static lookups resolve the same logs folder and return
 * null until something exists on disk. write creates the folder on demand, builds a timestamp and
 * a one-letter level, and appends one line per call. It is synchronized, so threads that share one
 * instance do not interleave their lines.
 */
package com.zendelix.sdk.logging;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends timestamped lines to <filesDir>/logs/<name>.txt. */
public class FileLogger extends Logger {

    /**
     * One letter per android.util.Log priority from VERBOSE (2) to ASSERT (7), indexed by priority
     * minus VERBOSE.
     */
    private static final String PRIORITIES = "VDIWEA";

    private final Context context;
    private final String fileName;
    private final boolean confidential;

    /** The confidential main log. */
    public FileLogger(Context context) {
        this(context, "log", true);
    }

    public FileLogger(Context context, String name, boolean confidential) {
        this.context = context.getApplicationContext();
        this.fileName = name + ".txt";
        this.confidential = confidential;
    }

    private static File logFolder(Context context) {
        return new File(context.getFilesDir(), "logs");
    }

    /** Null while no log has been written. */
    @Nullable
    public static File getLogFolder(Context context) {
        File folder = logFolder(context);
        return folder.isDirectory() ? folder : null;
    }

    /** Null while nothing has been logged to it. */
    @Nullable
    public static File getLogFile(Context context, String fileName) {
        File file = new File(logFolder(context), fileName);
        return file.isFile() ? file : null;
    }

    public String getLogFileName() {
        return fileName;
    }

    @Override
    public boolean isConfidentialLogger() {
        return confidential;
    }

    @Override
    protected synchronized void write(int priority, String tag, String message) {
        File folder = logFolder(context);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        File file = new File(folder, fileName);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // WARN (5) gives index 3, which is 'W'. Any value outside VERBOSE..ASSERT prints '?'
        // instead of going out of range.
        char level = priority >= Log.VERBOSE && priority <= Log.ASSERT ? PRIORITIES.charAt(priority - Log.VERBOSE) : '?';
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(time + " " + level + "/" + tag + ": " + message + "\n");
        } catch (IOException ignored) {
            // A log line that cannot be written is dropped.
        }
    }
}
