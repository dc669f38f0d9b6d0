// Stand-in for the map renderer SDK (a map marker); it draws nothing.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {

    private LatLng position;
    private Icon icon;
    private String title;

    public Marker(LatLng position, Icon icon, String title) {
        this.position = position;
        this.icon = icon;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Only stores it; the SDK's Marker also moves it on the map.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
