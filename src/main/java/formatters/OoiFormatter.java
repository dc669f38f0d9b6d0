package formatters;

import android.content.Context;

import java.util.Date;

/** Formats values for display in the device's locale. */
public final class OoiFormatter {

    private final Context context;

    private OoiFormatter(Context context) {
        this.context = context;
    }

    public static OoiFormatter create(Context context) {
        return new OoiFormatter(context);
    }

    public DateFormatter dateFormatter() {
        return new DateFormatter(android.text.format.DateFormat.getMediumDateFormat(context));
    }

    public static final class DateFormatter {

        private final java.text.DateFormat format;

        DateFormatter(java.text.DateFormat format) {
            this.format = format;
        }

        /** The date (without time) of the given epoch milliseconds. */
        public String format(long timeInMillis) {
            return format.format(new Date(timeInMillis));
        }
    }
}
