package utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class FragmentUtils {

    private FragmentUtils() {
    }

    /** True while the fragment is added to a live activity and can still run fragment transactions. */
    public static boolean isActive(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        return fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached() && !fragment.isStateSaved()
                && activity != null && !activity.isFinishing();
    }
}
