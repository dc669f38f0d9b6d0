package offline;

import android.content.Context;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.util.Set;

import logging.ErrorLog;

/**
 * Resumes the queued map downloads: the map SDK's offline regions whose ids are queued in preferences
 * ("map_downloads"/"queue", kept by the code that starts a download) are set active again at app start.
 */
public class MapDownloader {

    private final Context context;

    public MapDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void runDownloads() {
        Set<String> queue = context.getSharedPreferences("map_downloads", Context.MODE_PRIVATE).getStringSet("queue", null);
        if (queue == null || queue.isEmpty()) {
            return;
        }
        OfflineManager.getInstance(context).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] regions) {
                for (OfflineRegion region : regions) {
                    if (queue.contains(String.valueOf(region.getID()))) {
                        region.setDownloadState(OfflineRegion.STATE_ACTIVE);
                    }
                }
            }

            @Override
            public void onError(String error) {
                ErrorLog.warn("MapDownloader", "Cannot list offline regions: " + error);
            }
        });
    }
}
