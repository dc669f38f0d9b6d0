/*
 * Runs the SDK logout as a child fragment with no view. onCreate starts the asynchronous logout.
 * Its completion takes the parent fragment and callbacks first, then removes this fragment at
 * once, and only then reloads the parent's UserViewModel and reports the sign-out.
 */
package app.account;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.showcase.framework.BaseFragment;

import app.viewmodel.UserViewModel;

/** Headless: ends the session, removes itself, reloads the host's user and tells the callbacks. */
public class LogoutFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new LogoutFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RepositoryManager.instance(requireContext()).logoutUser().async(result -> onLoggedOut());
    }

    private void onLoggedOut() {
        // The logout can finish after this fragment was already removed or detached, and then
        // nothing is updated.
        if (!isAdded()) {
            return;
        }
        // These are read before the removal below, because a removed fragment no longer has a
        // parent fragment.
        Fragment host = getParentFragment();
        Callbacks callbacks = getCallbacks();
        getParentFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
        if (host != null) {
            new ViewModelProvider(host).get(UserViewModel.class).reload();
        }
        if (callbacks != null) {
            callbacks.onSignedOut();
        }
    }
}
