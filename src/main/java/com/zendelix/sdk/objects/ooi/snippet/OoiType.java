package com.zendelix.sdk.objects.ooi.snippet;

/** Kinds of content objects. */
public enum OoiType {
    TOUR, TRACK, POI, HUT, LODGING, GASTRONOMY, SKIRESORT, REGION, FACILITY, WEBCAM
}
