package com.zendelix.sdk.objects.search;

/** A point given as coordinates (typed or picked on the map). */
public class CoordinateSuggestion extends PointSuggestion {

    public static Builder<CoordinateSuggestion> builder() {
        return new Builder<>(new CoordinateSuggestion());
    }
}
