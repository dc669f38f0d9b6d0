package tracking;

/** How the map camera follows the user's location. */
public enum TrackingMode {
    NONE,
    FOLLOW,
    FOLLOW_WITH_BEARING
}
