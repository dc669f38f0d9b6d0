// Stand-in for the map renderer SDK's offline region; it downloads nothing.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private final long id;
    private int downloadState = STATE_INACTIVE;

    public OfflineRegion(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }

    public void setDownloadState(int state) {
        downloadState = state;
    }
}
