package com.zendelix.showcase.offline;

import android.content.Context;

import com.mapbox.mapboxsdk.storage.FileSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Where the offline data lives: saved content (OOI) in the files dir, offline maps in the map cache. */
public final class OfflineContent {

    public enum Type { OOI, MAP }

    private OfflineContent() {
    }

    /** The folder of one kind of offline data; it may not exist yet. */
    public static File directory(Context context, Type type) {
        return type == Type.OOI
                ? new File(context.getFilesDir(), "offline_content")
                : new File(FileSource.getResourcesCachePath(context), "offline_maps");
    }

    /** The saved entries of that kind (the folder's files), sorted by name. */
    public static List<File> list(Context context, Type type) {
        File[] files = directory(context, type).listFiles();
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }
}
