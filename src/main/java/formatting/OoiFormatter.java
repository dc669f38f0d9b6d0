package formatting;

import android.content.Context;
import android.content.res.Resources;

import de.alpstein.alpregio.Neanderlandsteig.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Formats route values (distance, elevation, duration) for display in the device's locale. */
public final class OoiFormatter {

    public interface NumberFormatter {
        CharSequence format(Number value);
    }

    public interface DurationFormatter {
        Duration format(double minutes);
    }

    private final Resources resources;

    private OoiFormatter(Context context) {
        resources = context.getResources();
    }

    public static OoiFormatter builder(Context context) {
        return new OoiFormatter(context);
    }

    /** Metres: below 1 km in whole metres ("850 m"), else kilometres with one decimal ("12.3 km"). */
    public NumberFormatter distanceFormatter() {
        return value -> {
            double metres = value.doubleValue();
            return Math.abs(metres) < 999.5
                    ? resources.getString(R.string.elevation_format_metres, Math.round(metres))
                    : resources.getString(R.string.elevation_format_kilometres, metres / 1000);
        };
    }

    /** Metres of elevation, whole ("350 m"). */
    public NumberFormatter elevationFormatter() {
        return value -> resources.getString(R.string.elevation_format_metres, Math.round(value.doubleValue()));
    }

    /** Minutes to a Duration; negative or NaN counts as 0. */
    public DurationFormatter durationFormatter() {
        return minutes -> new Duration(resources, minutes > 0 ? Math.round(minutes * 60) : 0);
    }

    public static final class Duration {
        private final Resources resources;
        private final long seconds;

        Duration(Resources resources, long seconds) {
            this.resources = resources;
            this.seconds = seconds;
        }

        /** Whole seconds, or the total rounded to whole minutes. */
        private long total(boolean withSeconds) {
            return withSeconds ? seconds : Math.round(seconds / 60.0) * 60;
        }

        /** "2:30" or with seconds "2:30:15"; withUnit appends the hour unit ("2:30 h"). */
        public CharSequence toText(boolean withSeconds, boolean withUnit) {
            long total = total(withSeconds);
            String text = withSeconds
                    ? String.format(Locale.getDefault(), "%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60)
                    : String.format(Locale.getDefault(), "%d:%02d", total / 3600, total / 60 % 60);
            return withUnit ? resources.getString(R.string.elevation_format_hours_unit, text) : text;
        }

        /** Spoken form, e.g. "2 hours 30 minutes"; zero parts are left out, all zero gives "0 minutes". */
        public CharSequence toContentDescription(boolean withSeconds) {
            long total = total(withSeconds);
            int[] amounts = {(int) (total / 3600), (int) (total / 60 % 60), (int) (total % 60)};
            int[] plurals = {R.plurals.elevation_hours, R.plurals.elevation_minutes, R.plurals.elevation_seconds};
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < amounts.length; i++) {
                if (amounts[i] > 0) {
                    parts.add(resources.getQuantityString(plurals[i], amounts[i], amounts[i]));
                }
            }
            return parts.isEmpty() ? resources.getQuantityString(R.plurals.elevation_minutes, 0, 0) : String.join(" ", parts);
        }
    }
}
