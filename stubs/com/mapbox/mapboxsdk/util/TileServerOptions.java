// Stand-in for the map renderer SDK (tile server options); it draws nothing.
package com.mapbox.mapboxsdk.util;

public class TileServerOptions {

    private boolean offlineEnabled;

    public void setOfflineEnabled(boolean offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
    }

    public boolean isOfflineEnabled() {
        return offlineEnabled;
    }
}
