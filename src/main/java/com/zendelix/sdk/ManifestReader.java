package com.zendelix.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

/** Builds the configuration from the <application> meta-data of the manifest. */
public final class ManifestReader {

    public static final String KEY_API_SERVER = "com.zendelix.sdk.API_SERVER";

    private ManifestReader() {
    }

    /**
     * Null when the manifest has no API server meta-data. A host stored under the same key in the
     * default preferences (the server chosen in the app) replaces the manifest's.
     */
    @Nullable
    public static Configuration getConfiguration(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String host = metaData != null ? metaData.getString(KEY_API_SERVER) : null;
            host = host == null ? null : PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_API_SERVER, host);
            return host == null ? null : new Configuration(Configuration.ApiServer.custom(host), null);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
