package com.zendelix.showcase.framework;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zendelix.sdk.OAX;

/**
 * Base of the app's fragments. The host activity answers the callbacks.
 */
public class BaseFragment extends Fragment {

    public interface Callbacks {
        void openFragment(ModuleFragment fragment, @Nullable String tag);

        void onSignedOut();
    }

    /** The host activity when it takes the callbacks, else null. */
    @Nullable
    public Callbacks getCallbacks() {
        return getActivity() instanceof Callbacks ? (Callbacks) getActivity() : null;
    }

    public void showDialog(DialogFragment dialog, String tag) {
        dialog.show(getChildFragmentManager(), tag);
    }

    public OAX oax() {
        return new OAX(requireContext());
    }
}
