package cache;

import android.content.Context;

import java.io.File;

/** The app's cache dir. */
public class CacheStore {

    private final File directory;

    private CacheStore(File directory) {
        this.directory = directory;
    }

    public static CacheStore of(Context context) {
        return new CacheStore(context.getCacheDir());
    }

    /** Deletes everything in the cache dir; the dir itself stays. */
    public void clear() {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    /** Deletes the file or the directory with all it holds. */
    public static void delete(File file) {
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
