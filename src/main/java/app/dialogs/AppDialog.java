package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * An alert dialog built from its arguments (see AlertDialogBuilder). A button press goes to the
 * parent fragment, when it is a Listener, which tells the dialogs apart by their tag.
 */
public class AppDialog extends DialogFragment {

    public interface Listener {
        /** button: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
        void onDialogAnswer(AppDialog dialog, int button);
    }

    static final String TITLE = "title", MESSAGE = "message", ITEMS = "items", CHECKED = "checked",
            POSITIVE = "positive", NEGATIVE = "negative", CANCELABLE = "cancelable";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(requireArguments().getBoolean(CANCELABLE, true));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(args.getString(TITLE));
        ArrayList<String> items = args.getStringArrayList(ITEMS);
        boolean[] checked = args.getBooleanArray(CHECKED);
        if (items != null && checked != null) {
            // An alert shows either a message or a list, so a dialog with items shows the list.
            // The checked flags live in the arguments and so survive recreation.
            builder.setMultiChoiceItems(items.toArray(new String[0]), checked, (d, which, isChecked) -> checked[which] = isChecked);
        } else {
            builder.setMessage(args.getString(MESSAGE));
        }
        DialogInterface.OnClickListener answer = (d, which) -> {
            if (getParentFragment() instanceof Listener) {
                ((Listener) getParentFragment()).onDialogAnswer(this, which);
            }
        };
        if (args.getString(POSITIVE) != null) {
            builder.setPositiveButton(args.getString(POSITIVE), answer);
        }
        if (args.getString(NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(NEGATIVE), answer);
        }
        return builder.create();
    }

    @Nullable
    public String getMessage() {
        return requireArguments().getString(MESSAGE);
    }

    /** The items checked at the moment of asking. */
    public List<String> getCheckedItems() {
        List<String> result = new ArrayList<>();
        ArrayList<String> items = requireArguments().getStringArrayList(ITEMS);
        boolean[] checked = requireArguments().getBooleanArray(CHECKED);
        for (int i = 0; items != null && checked != null && i < items.size(); i++) {
            if (checked[i]) {
                result.add(items.get(i));
            }
        }
        return result;
    }
}
