package viewmodels;

/** Where the suggest picker takes its suggestions from. */
public interface SuggestSource {

    enum SuggestSourceType {
        /** The SDK's suggest search for the typed text. */
        API,
        /** Earlier picks. */
        RECENT,
        /** The typed text itself, searched when picked. */
        DIRECT_TEXT,
        /** Coordinates typed as "lat, lng". */
        COORDINATE_PICKER,
        /** The user's location as the first entry before anything is typed. */
        INITIAL_FALLBACK_INCLUDING_USER_LOCATION
    }
}
