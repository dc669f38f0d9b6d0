package com.zendelix.skyline.misc;

import java.io.File;

/** The skyline feature's data directory, set once at app start (e.g. <filesDir>/skyline). */
public final class SkylineDataUtils {

    private static volatile File dataDirectory;

    private SkylineDataUtils() {
    }

    public static void setDataDirectory(File directory) {
        dataDirectory = directory;
    }

    public static SkylineDataUtils newInstance() {
        return new SkylineDataUtils();
    }

    /** Deletes the data directory with everything in it; nothing happens before a directory is set. */
    public void deleteAllSkylineData() {
        if (dataDirectory != null) {
            delete(dataDirectory);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
