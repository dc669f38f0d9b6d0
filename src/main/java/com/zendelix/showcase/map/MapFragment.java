/*
 * Declares the abstract map fragment and the listener contract through which screens learn what
 * happens on the map: location fixes, taps, long taps and drags on snippets, markers and segments,
 * style and tracking-mode changes, and control actions. The fragment itself holds no listeners or
 * map state; subclasses keep them and call the listener methods. Every callback gets the fragment
 * it came from as its first argument, so one listener can serve more than one map.
 */
package com.zendelix.showcase.map;

import android.location.Location;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.zendelix.sdk.objects.geojson.edit.Segment;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import java.util.List;

import mapstyles.MapStyle;
import tracking.TrackingMode;

/** A fragment showing the map; listeners hear about what happens on it. */
public abstract class MapFragment extends Fragment {

    /** Actions offered by the map's controls. */
    public enum MapAction {
        ZOOM_IN,
        ZOOM_OUT,
        SHOW_USER_LOCATION
    }

    /**
     * The interface has no default methods, so a listener must implement every callback, even ones
     * it ignores.
     */
    public interface MapListener {
        void onLocationUpdate(@NonNull MapFragment mapFragment, @NonNull Location location);

        /** True when the click was handled. */
        boolean onSnippetClick(@NonNull MapFragment mapFragment, @NonNull OoiSnippet ooiSnippet, @NonNull LatLng latLng);

        /**
         * Gets every snippet under the tapped point at once, as a list.
         */
        void onSnippetsClicked(@NonNull MapFragment mapFragment, @NonNull LatLng latLng, @NonNull List<OoiSnippet> ooiSnippets);

        void onSnippetSelected(@NonNull MapFragment mapFragment, @NonNull OoiSnippet ooiSnippet);

        /**
         * A null return means the listener supplies no view for that marker.
         */
        @Nullable
        View getMarkerInfoWindow(@NonNull MapFragment mapFragment, @NonNull String key, @NonNull Marker marker);

        @Nullable
        View getSnippetInfoWindow(@NonNull MapFragment mapFragment, @NonNull OoiSnippet ooiSnippet);

        void onMarkerClick(@NonNull MapFragment mapFragment, @NonNull String key, @NonNull Marker marker);

        void onSnippetDeselected(@NonNull MapFragment mapFragment, @NonNull OoiSnippet ooiSnippet);

        /**
         * Gets both the start and the end position of the drag, so a listener can undo or measure
         * the move.
         */
        void onSnippetDragged(@NonNull MapFragment mapFragment, @NonNull OoiSnippet ooiSnippet, @NonNull LatLng from, @NonNull LatLng to);

        void onMarkerDragStart(@NonNull MapFragment mapFragment, @NonNull String key, @NonNull Marker marker);

        void onSnippetInfoWindowClick(@NonNull MapFragment mapFragment, @NonNull OoiSnippet ooiSnippet);

        void onTrackingModeChanged(@NonNull MapFragment mapFragment, @NonNull TrackingMode trackingMode);

        void onMarkerDragEnd(@NonNull MapFragment mapFragment, @NonNull String key, @NonNull Marker marker);

        void onMapStyleChanged(@NonNull MapFragment mapFragment, @NonNull MapStyle mapStyle);

        void onSegmentClick(@NonNull MapFragment mapFragment, @NonNull Segment segment, @NonNull LatLng latLng);

        void onSnippetMoved(@NonNull MapFragment mapFragment, @NonNull OoiSnippet ooiSnippet, @NonNull LatLng from, @NonNull LatLng to);

        /** True when the long click was handled. */
        boolean onMapLongClick(@NonNull MapFragment mapFragment, @NonNull LatLng latLng);

        void onSegmentLongClick(@NonNull MapFragment mapFragment, @NonNull Segment segment, @NonNull LatLng latLng);

        /**
         * Unlike the other snippet callbacks, this one may receive a null snippet.
         */
        void onSnippetAdded(@NonNull MapFragment mapFragment, @Nullable OoiSnippet ooiSnippet);

        void onSnippetsLongClicked(@NonNull MapFragment mapFragment, @NonNull LatLng latLng, @NonNull List<OoiSnippet> ooiSnippets);

        void onMapAction(@NonNull MapFragment mapFragment, @NonNull MapAction action);
    }
}
