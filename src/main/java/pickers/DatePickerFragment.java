/*
 * A date dialog whose start date and allowed range travel in the fragment arguments. newInstance
 * fills those arguments, onCreateDialog reads them to set up the picker, and onDateSet builds the
 * chosen instant, clamps it to the range and passes it to the parent fragment.
 */
package pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/** A date dialog between min and max that reports the picked date to its parent fragment. */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerListener {
        void onDateSet(DatePickerFragment fragment, long newDate);
    }

    /**
     * All three values are epoch milliseconds. Keeping them in the arguments means they are still
     * there when the system recreates the fragment.
     */
    public static DatePickerFragment newInstance(long current, long min, long max) {
        Bundle args = new Bundle();
        args.putLong("current", current);
        args.putLong("min", min);
        args.putLong("max", max);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(requireArguments().getLong("current"));
        // Calendar.MONTH is zero-based, and DatePickerDialog expects the same form, so it is
        // passed through unchanged.
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(requireArguments().getLong("min"));
        dialog.getDatePicker().setMaxDate(requireArguments().getLong("max"));
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Bundle args = requireArguments();
        Calendar date = Calendar.getInstance();
        // The time of day is taken from "current" and only the day is replaced. Without this the
        // result would carry the moment the dialog was answered.
        date.setTimeInMillis(args.getLong("current"));
        date.set(year, month, dayOfMonth);
        // Clamps to [min, max]. For example, if max is today at 10:00 and current's time of day is
        // 15:00, picking today gives today 15:00, which is reported as max.
        long newDate = Math.max(args.getLong("min"), Math.min(args.getLong("max"), date.getTimeInMillis()));
        // Only a parent fragment that implements the listener is told. When the dialog is hosted
        // any other way, the pick is dropped.
        if (getParentFragment() instanceof DatePickerListener) {
            ((DatePickerListener) getParentFragment()).onDateSet(this, newDate);
        }
    }
}
