package com.zendelix.sdk.objects.geojson.edit;

/** A segment of an edited route, handed to map segment clicks. */
public class Segment {
}
