/*
 * A time dialog whose starting hour, minute and 24-hour flag travel in the fragment arguments.
 * TimePickerFactory fills those arguments, onCreateDialog reads them, and the picked time goes
 * back to a listening parent fragment.
 */
package pickers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/** A time dialog that reports the picked time to its parent fragment. */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface TimePickerListener {
        void onTimeSet(TimePickerFragment fragment, int hourOfDay, int minute);
    }

    public static final class TimePickerFactory {

        private TimePickerFactory() {
        }

        /**
         * The hour is 0–23 whatever is24h says. The flag only changes how the dialog shows and
         * takes input.
         */
        public static TimePickerFragment create(int hourOfDay, int minute, boolean is24h) {
            Bundle args = new Bundle();
            args.putInt("hour", hourOfDay);
            args.putInt("minute", minute);
            args.putBoolean("is24h", is24h);
            TimePickerFragment fragment = new TimePickerFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Reads the arguments fresh on each creation, so a recreated dialog opens at the first
        // requested time, not at a time picked earlier.
        return new TimePickerDialog(requireContext(), this, args.getInt("hour"), args.getInt("minute"), args.getBoolean("is24h"));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // As with the date picker, only a parent fragment implementing TimePickerListener gets the
        // result. Otherwise it is ignored.
        if (getParentFragment() instanceof TimePickerListener) {
            ((TimePickerListener) getParentFragment()).onTimeSet(this, hourOfDay, minute);
        }
    }
}
