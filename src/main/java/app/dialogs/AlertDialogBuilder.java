/*
 * A fluent builder: each setter stores one value in a private Bundle under AppDialog's keys and
 * returns the builder. build gives a copy of that Bundle to a new AppDialog as its arguments.
 */
package app.dialogs;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Collects the arguments of an AppDialog. */
public class AlertDialogBuilder {

    private final Bundle args = new Bundle();

    public static AlertDialogBuilder builder() {
        return new AlertDialogBuilder();
    }

    public AlertDialogBuilder title(String title) {
        args.putString(AppDialog.TITLE, title);
        return this;
    }

    public AlertDialogBuilder message(String message) {
        args.putString(AppDialog.MESSAGE, message);
        return this;
    }

    public AlertDialogBuilder multiChoiceItems(List<String> items, boolean[] checked) {
        args.putStringArrayList(AppDialog.ITEMS, new ArrayList<>(items));
        // The list and the flags are copied, so the caller's later changes do not reach the
        // dialog. The flags array must be at least as long as the list, because AppDialog reads
        // checked[i] for each item.
        args.putBooleanArray(AppDialog.CHECKED, checked.clone());
        return this;
    }

    public AlertDialogBuilder positiveButton(String text) {
        args.putString(AppDialog.POSITIVE, text);
        return this;
    }

    public AlertDialogBuilder negativeButton(String text) {
        args.putString(AppDialog.NEGATIVE, text);
        return this;
    }

    public AlertDialogBuilder cancelable(boolean cancelable) {
        args.putBoolean(AppDialog.CANCELABLE, cancelable);
        return this;
    }

    public AppDialog build() {
        AppDialog dialog = new AppDialog();
        // Each dialog gets its own Bundle, so later setter calls on this builder do not change a
        // dialog that was already built.
        dialog.setArguments(new Bundle(args));
        return dialog;
    }
}
