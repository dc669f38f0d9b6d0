package utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zendelix.sdk.objects.routing.TravelTimeSearchMode;

import de.alpstein.alpregio.Neanderlandsteig.R;

/** The label shown for a travel-time mode, and the mode back from a label. */
public final class TravelTimeModeLabels {

    private TravelTimeModeLabels() {
    }

    public static String label(TravelTimeSearchMode mode, Context context) {
        return context.getString(mode == TravelTimeSearchMode.ARRIVAL ? R.string.travel_arrival : R.string.departure);
    }

    /** The mode when the label is its label, else null. */
    @Nullable
    public static TravelTimeSearchMode fromLabel(TravelTimeSearchMode mode, Context context, @Nullable String label) {
        return label(mode, context).equals(label) ? mode : null;
    }
}
