package mapstyles;

/** The look of the map. */
public enum MapStyle {
    OUTDOOR,
    WINTER,
    SATELLITE
}
