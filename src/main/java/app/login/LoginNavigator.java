package app.login;

import com.zendelix.showcase.framework.BaseFragment;

/** Opens the sign-in screen through the host's callbacks. */
public final class LoginNavigator {

    private LoginNavigator() {
    }

    /** keepOpen: stay on the sign-in screen after success instead of going back. */
    public static void openLogin(BaseFragment from, boolean keepOpen, LoginOrigin origin) {
        BaseFragment.Callbacks callbacks = from.getCallbacks();
        if (callbacks != null) {
            callbacks.openFragment(LoginFragment.newInstance(keepOpen, origin), "login");
        }
    }
}
