package com.zendelix.sdk.objects.search;

/** A named place, e.g. the user's own location. */
public class LocationSuggestion extends PointSuggestion {

    public static Builder<LocationSuggestion> builder() {
        return new Builder<>(new LocationSuggestion());
    }
}
