/*
 * The Builder reads the whole text of a raw resource and stores it as a string argument.
 * onCreateDialog then shows that text as the message of an AppCompat alert with a titled OK
 * button.
 */
package app.licenses;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.InputStream;
import java.util.Scanner;

import de.alpstein.alpregio.Neanderlandsteig.R;

/** Shows the open-source notices, a plain-text raw resource. */
public class NoticesDialog extends DialogFragment {

    private static final String ARG_TEXT = "notices_text";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.notices_title)
                .setMessage(requireArguments().getString(ARG_TEXT))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    public static class Builder {
        private final Context context;
        /**
         * This stays 0 until setNotices is called. setNotices must come before build, because
         * openRawResource throws Resources.NotFoundException for an unknown id, and the
         * IOException handler below does not catch it.
         */
        private int noticesRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNotices(int rawRes) {
            noticesRes = rawRes;
            return this;
        }

        /** Reads the notices text now, so the dialog keeps it across recreation. */
        public NoticesDialog build() {
            String text;
            try (InputStream in = context.getResources().openRawResource(noticesRes);
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // An empty resource has no token, so the text becomes the empty string.
                text = scanner.hasNext() ? scanner.next() : "";
            } catch (java.io.IOException e) {
                // An IOException, such as one from closing the stream, leaves an empty message
                // instead of failing build.
                text = "";
            }
            Bundle args = new Bundle();
            args.putString(ARG_TEXT, text);
            NoticesDialog dialog = new NoticesDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
