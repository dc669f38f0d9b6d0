package com.zendelix.showcase.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.showcase.framework.ModuleFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import mapstyles.MapStyle;
import markers.MarkerOptionsBuilder;

/**
 * The map on the map renderer SDK. The SDK here is a stand-in that draws nothing, so the view is an empty
 * frame; markers, camera and style are kept here.
 */
public class MapBoxFragment extends MapFragment implements ModuleFragment.MapController {

    /** The camera centre before anything moves it. */
    public static final ApiLocation DEFAULT_CENTER = new ApiLocation(51.2500, 6.9700);

    // Copied on write: a listener may unregister itself from within a callback.
    private final List<MapListener> listeners = new CopyOnWriteArrayList<>();
    private final MapCameraEvent map = new MapCameraEvent();
    private MapStyle mapStyle = MapStyle.OUTDOOR;

    public MapBoxFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void addMapListener(MapListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeMapListener(MapListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void runWithMap(ModuleFragment.MapCallback callback) {
        callback.onMap(map);
    }

    /** A different style is reported to every listener. */
    public void setMapStyle(MapStyle style) {
        if (style != mapStyle) {
            mapStyle = style;
            for (MapListener listener : listeners) {
                listener.onMapStyleChanged(this, style);
            }
        }
    }

    /** The map's markers by key, and its camera. */
    public static class MapCameraEvent {
        private final Map<String, Marker> markers = new HashMap<>();
        private final CameraPosition position = new CameraPosition(DEFAULT_CENTER);

        @Nullable
        public Marker findMarker(String key) {
            return markers.get(key);
        }

        /** Adds the marker under key, replacing one already there. */
        public Marker addMarker(String key, MarkerOptionsBuilder options) {
            Marker marker = options.build();
            markers.put(key, marker);
            return marker;
        }

        public void deleteMarker(String key) {
            markers.remove(key);
        }

        public CameraPosition position() {
            return position;
        }
    }

    public static final class CameraPosition {
        private final ApiLocation center;

        CameraPosition(ApiLocation center) {
            this.center = center;
        }

        public ApiLocation getCenter() {
            return center;
        }
    }
}
