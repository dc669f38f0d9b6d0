package maps;

import android.content.Context;

import com.mapbox.mapboxsdk.storage.FileSource;
import com.zendelix.showcase.offline.OfflineContent;

import java.io.File;

import cache.CacheStore;

/** The map caches under the map SDK's resources cache path. */
public class MapCacheCleaner {

    private final Context context;

    public MapCacheCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The tile cache: <resources cache path>/tile_cache. */
    private static File tileCacheDirectory(Context context) {
        return new File(FileSource.getResourcesCachePath(context), "tile_cache");
    }

    /** Deletes the tile cache and, with includeOfflineMaps, the offline map packs too. */
    public void clear(boolean includeOfflineMaps) {
        CacheStore.delete(tileCacheDirectory(context));
        if (includeOfflineMaps) {
            CacheStore.delete(OfflineContent.directory(context, OfflineContent.Type.MAP));
        }
    }
}
