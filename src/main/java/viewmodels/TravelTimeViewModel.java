/*
 * Holds the travel-time form state across configuration changes. The date and time pickers write
 * into one Calendar, and the search reads a copy of it, together with the start point and mode.
 */
package viewmodels;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.routing.TravelTimeSearchMode;

import java.util.Calendar;

/** The travel-time query being filled in: start, departure (or arrival) time, mode. */
public class TravelTimeViewModel extends ViewModel {

    @Nullable
    private ApiLocation fromLocation;
    @Nullable
    private String fromTitle;
    /**
     * Starts at the current instant, so the time is always set even if the user never changes it.
     */
    private final Calendar departureTime = Calendar.getInstance();
    /**
     * The default is departure, so a search can run without a mode ever being chosen.
     */
    private TravelTimeSearchMode mode = TravelTimeSearchMode.DEPARTURE;

    public boolean canSearch() {
        // Only the start point is required, because the time and mode always have values.
        return fromLocation != null;
    }

    @Nullable
    public ApiLocation fromLocation() {
        return fromLocation;
    }

    public void setFromLocation(@Nullable ApiLocation location) {
        fromLocation = location;
    }

    @Nullable
    public String fromTitle() {
        return fromTitle;
    }

    public void setFromTitle(@Nullable String title) {
        fromTitle = title;
    }

    /** A copy of the chosen date and time. */
    public Calendar departureTime() {
        // Handing out a clone means callers cannot change the stored time without going through
        // the setters.
        return (Calendar) departureTime.clone();
    }

    /** Takes the day of the given date and keeps the time of day. */
    public void setDate(Calendar date) {
        // For example, 14:37 on one day followed by setDate of another day gives 14:37 on that
        // other day.
        departureTime.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    public void setTime(int hourOfDay, int minute) {
        departureTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        departureTime.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared, so 14:37:22.500 followed by setTime(9, 5) gives
        // 09:05:00.000 on the same day.
        departureTime.set(Calendar.SECOND, 0);
        departureTime.set(Calendar.MILLISECOND, 0);
    }

    public TravelTimeSearchMode searchMode() {
        return mode;
    }

    public void setMode(TravelTimeSearchMode mode) {
        this.mode = mode;
    }
}
