/*
 * Lists device facts, each with a readable label. getAllStatistics reads them all in one pass from
 * Build, ActivityManager, the Java runtime, StatFs on the app's files directory, the display
 * metrics and the default locale. Results go into an EnumMap, which iterates in declaration order,
 * and byte counts are formatted with Android's short file size formatter.
 */
package com.zendelix.sdk.api.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/** Facts about the device, read from the device. */
public enum DeviceStatistic {
    MANUFACTURER("Manufacturer"),
    MODEL("Model"),
    ANDROID_VERSION("Android version"),
    SDK_LEVEL("SDK level"),
    TOTAL_MEMORY("Total memory"),
    AVAILABLE_MEMORY("Available memory"),
    APP_MAX_MEMORY("App memory limit"),
    APP_USED_MEMORY("App memory used"),
    TOTAL_STORAGE("Total storage"),
    FREE_STORAGE("Free storage"),
    SCREEN_SIZE("Screen size"),
    SCREEN_DENSITY("Screen density"),
    LOCALE("Locale");

    private final String description;

    DeviceStatistic(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** Every statistic in declaration order. */
    public static Map<DeviceStatistic, String> getAllStatistics(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        Runtime runtime = Runtime.getRuntime();
        // Storage totals describe the volume that holds the app's files directory.
        StatFs storage = new StatFs(context.getFilesDir().getPath());
        DisplayMetrics display = context.getResources().getDisplayMetrics();

        Map<DeviceStatistic, String> stats = new EnumMap<>(DeviceStatistic.class);
        stats.put(MANUFACTURER, Build.MANUFACTURER);
        stats.put(MODEL, Build.MODEL);
        stats.put(ANDROID_VERSION, Build.VERSION.RELEASE);
        stats.put(SDK_LEVEL, String.valueOf(Build.VERSION.SDK_INT));
        stats.put(TOTAL_MEMORY, size(context, memory.totalMem));
        // Adds " (low)" when the system reports low memory, giving for example "512 MB (low)".
        stats.put(AVAILABLE_MEMORY, size(context, memory.availMem) + (memory.lowMemory ? " (low)" : ""));
        stats.put(APP_MAX_MEMORY, size(context, runtime.maxMemory()));
        // Heap in use is the allocated heap minus its free part; for example, 40 MB allocated with
        // 15 MB free gives 25 MB.
        stats.put(APP_USED_MEMORY, size(context, runtime.totalMemory() - runtime.freeMemory()));
        stats.put(TOTAL_STORAGE, size(context, storage.getTotalBytes()));
        stats.put(FREE_STORAGE, size(context, storage.getAvailableBytes()));
        // Width by height in raw pixels, for example "1080 x 2400 px".
        stats.put(SCREEN_SIZE, display.widthPixels + " x " + display.heightPixels + " px");
        stats.put(SCREEN_DENSITY, display.densityDpi + " dpi");
        stats.put(LOCALE, Locale.getDefault().toLanguageTag());
        return stats;
    }

    /**
     * Formats with the context's locale and rounds to a short unit string such as MB or GB.
     */
    private static String size(Context context, long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }
}
