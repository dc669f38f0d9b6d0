/*
 * Holds the parameters of a suggest search, built through Builder. The builder starts with empty
 * text, every Suggestion.Type and no location. build() copies the types into an unmodifiable
 * EnumSet, so later changes to the builder do not reach a built query.
 */
package com.zendelix.sdk.api.search;

import androidx.annotation.Nullable;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.search.Suggestion;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** What a suggest search asks for: text, wanted suggestion types, and an optional location to rank by. */
public final class SuggestQuery {

    private final String text;
    private final Set<Suggestion.Type> types;
    private final ApiLocation location;

    private SuggestQuery(Builder builder) {
        text = builder.text;
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet. The builder always
        // holds an EnumSet, so an empty type set is copied without error.
        types = Collections.unmodifiableSet(EnumSet.copyOf(builder.types));
        location = builder.location;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getText() {
        return text;
    }

    public Set<Suggestion.Type> getTypes() {
        return types;
    }

    @Nullable
    public ApiLocation getLocation() {
        return location;
    }

    public static final class Builder {
        private String text = "";
        private Set<Suggestion.Type> types = EnumSet.allOf(Suggestion.Type.class);
        private ApiLocation location;

        public Builder types(Set<Suggestion.Type> types) {
            // Replaces rather than adds. For example, types(empty set) gives a query that keeps
            // only snippets whose type has no Suggestion.Type.
            this.types = EnumSet.noneOf(Suggestion.Type.class);
            this.types.addAll(types);
            return this;
        }

        public Builder location(double latitude, double longitude) {
            location = new ApiLocation(latitude, longitude);
            return this;
        }

        public Builder text(String text) {
            // Null is stored as empty text, so getText() never returns null.
            this.text = text == null ? "" : text;
            return this;
        }

        public SuggestQuery build() {
            return new SuggestQuery(this);
        }
    }
}
