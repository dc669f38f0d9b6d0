package com.zendelix.sdk.objects.routing;

/** Whether the travel time is searched from a departure or towards an arrival time. */
public enum TravelTimeSearchMode {
    DEPARTURE, ARRIVAL
}
