/*
 * Gets a map position out of the SDK's search suggestion types, which store their points in
 * different places.
 */
package utils;

import androidx.annotation.Nullable;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.search.CoordinateSuggestion;
import com.zendelix.sdk.objects.search.LocationSuggestion;
import com.zendelix.sdk.objects.search.OoiSuggestion;
import com.zendelix.sdk.objects.search.Suggestion;

public final class SuggestionConverter {

    private SuggestionConverter() {
    }

    /** The position a suggestion stands for; null for suggestions without one (e.g. a plain search text). */
    @Nullable
    public static ApiLocation toApiLocation(Suggestion suggestion) {
        // Coordinate and location suggestions carry the point directly. An OOI suggestion has it
        // on its snippet.
        if (suggestion instanceof CoordinateSuggestion) {
            return ((CoordinateSuggestion) suggestion).getPoint();
        }
        if (suggestion instanceof LocationSuggestion) {
            return ((LocationSuggestion) suggestion).getPoint();
        }
        if (suggestion instanceof OoiSuggestion) {
            OoiSnippet snippet = ((OoiSuggestion) suggestion).getSnippet();
            // An OOI suggestion whose snippet is missing gives null rather than failing.
            return snippet != null ? snippet.getPoint() : null;
        }
        // Any other Suggestion subtype, including ones added later, ends up here with no position.
        return null;
    }
}
