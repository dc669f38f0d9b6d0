/*
 * Immutable icon values assembled through a nested builder. Each builder setter stores one field
 * and returns the builder for chaining, and build copies the current values into a new Icon.
 */
package com.zendelix.sdk.objects.category;

/** A category icon: image url, colour and name. */
public class Icon {

    private final String url;
    private final String color;
    private final String name;

    private Icon(Builder builder) {
        url = builder.url;
        color = builder.color;
        name = builder.name;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public static final class Builder {
        private String url;
        private String color;
        private String name;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder color(String color) {
            this.color = color;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Fields never set stay null. The builder can be reused, and each build takes a snapshot
         * of the values at that moment.
         */
        public Icon build() {
            return new Icon(this);
        }
    }
}
