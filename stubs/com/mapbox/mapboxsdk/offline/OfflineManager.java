// Stand-in for the map renderer SDK (offline regions); it draws nothing and downloads nothing.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;

public final class OfflineManager {

    private static OfflineManager instance;

    private boolean packDatabaseAutomatically = true;

    private final java.util.List<OfflineRegion> regions = new java.util.ArrayList<>();

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    /** Whether the offline database is compacted after deletions. */
    public void runPackDatabaseAutomatically(boolean autopack) {
        packDatabaseAutomatically = autopack;
    }

    /** Answers the regions this manager keeps. */
    public void listOfflineRegions(ListOfflineRegionsCallback callback) {
        callback.onList(regions.toArray(new OfflineRegion[0]));
    }

}
