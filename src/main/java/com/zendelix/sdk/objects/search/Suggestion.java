package com.zendelix.sdk.objects.search;

/** An entry of a suggest search. */
public class Suggestion {

    /** Kinds of suggestions a query can ask for. */
    public enum Type {
        TOUR, SEARCH, REGION, POI, LODGING, GASTRONOMY, HUT, SKIRESORT, COORDINATE, LOCATION, OOI
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
