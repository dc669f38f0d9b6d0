/*
 * A fluent holder that gathers a title, position and icon and hands them to a Marker in one call.
 */
package markers;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;

/** Collects a marker's title, position and icon. */
public class MarkerOptionsBuilder {

    private String title;
    private LatLng position;
    private Icon icon;

    /**
     * Each setter returns this so calls can be chained, and a later call overwrites an earlier
     * one.
     */
    public MarkerOptionsBuilder title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptionsBuilder position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptionsBuilder icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Passes whatever was set, so any field never set arrives as null.
     */
    public Marker build() {
        return new Marker(position, icon, title);
    }
}
