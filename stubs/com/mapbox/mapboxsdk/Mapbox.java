// Stand-in for the map renderer SDK (entry point); it draws nothing.
package com.mapbox.mapboxsdk;

import android.content.Context;

import com.mapbox.mapboxsdk.util.TileServerOptions;

import java.util.function.UnaryOperator;

/** Keeps the application context and the tile server options. */
public final class Mapbox {

    private static final Mapbox INSTANCE = new Mapbox();
    private static Context appContext;
    private static TileServerOptions options = new TileServerOptions();

    private Mapbox() {
    }

    /** Passes the current options through configure and keeps the result. */
    public static synchronized Mapbox getInstance(Context context, UnaryOperator<TileServerOptions> configure) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        options = configure.apply(options);
        return INSTANCE;
    }

    public static Context getApplicationContext() {
        return appContext;
    }

    public static TileServerOptions getTileServerOptions() {
        return options;
    }
}
