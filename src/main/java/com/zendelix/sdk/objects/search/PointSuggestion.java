/*
 * Suggestion that carries a location, plus a generic builder that the concrete subclasses hand out
 * from their static builder methods.
 */
package com.zendelix.sdk.objects.search;

import com.zendelix.sdk.objects.ApiLocation;

/** A suggestion that stands for a point. */
public abstract class PointSuggestion extends Suggestion {

    private ApiLocation point;

    public ApiLocation getPoint() {
        return point;
    }

    public void setPoint(ApiLocation point) {
        this.point = point;
    }

    public static final class Builder<S extends PointSuggestion> {
        /**
         * The builder sets fields on one wrapped instance, so build returns that same object each
         * time and later setter calls still change it.
         */
        private final S suggestion;

        Builder(S suggestion) {
            this.suggestion = suggestion;
        }

        public Builder<S> point(ApiLocation point) {
            suggestion.setPoint(point);
            return this;
        }

        public Builder<S> title(String title) {
            suggestion.setTitle(title);
            return this;
        }

        public S build() {
            return suggestion;
        }
    }
}
