/*
 * Static helpers that store SDK objects in Android Bundles and read them back. A snippet goes in
 * as JSON text through the shared Jackson mapper, and a location as a three-element double array.
 * Each put pairs with its getter under the same key, and both getters return null when the key
 * holds nothing.
 */
package com.zendelix.sdk.utils;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

/** SDK objects in Bundles: a snippet as JSON through the shared mapper, a location as [lat, lng, alt]. */
public final class BundleUtils {

    private BundleUtils() {
    }

    public static void put(Bundle bundle, String key, OoiSnippet snippet) {
        try {
            bundle.putString(key, ObjectMappers.getSharedMapper().writeValueAsString(snippet));
        } catch (JsonProcessingException e) {
            // JSON failures become an unchecked IllegalArgumentException that keeps the cause, so
            // callers need no checked-exception handling.
            throw new IllegalArgumentException("Snippet not writable as JSON", e);
        }
    }

    @Nullable
    public static OoiSnippet getOoiSnippet(@Nullable Bundle bundle, String key) {
        String json = bundle == null ? null : bundle.getString(key);
        if (json == null) {
            return null;
        }
        try {
            return ObjectMappers.getSharedMapper().readValue(json, OoiSnippet.class);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Bundle value " + key + " is no snippet", e);
        }
    }

    public static void put(Bundle bundle, String key, ApiLocation location) {
        // The order is latitude, longitude, altitude. A NaN altitude is stored as NaN and comes
        // back as NaN.
        bundle.putDoubleArray(key, new double[]{location.getLatitude(), location.getLongitude(), location.getAltitude()});
    }

    @Nullable
    public static ApiLocation getApiLocation(Bundle bundle, String key) {
        double[] values = bundle.getDoubleArray(key);
        // Reads indexes 0 to 2 in the order that put wrote them.
        return values == null ? null : new ApiLocation(values[0], values[1], values[2]);
    }
}
