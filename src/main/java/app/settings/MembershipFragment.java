package app.settings;

import com.zendelix.navigation.R;
import com.zendelix.showcase.framework.ModuleFragment;

/** The user's account and membership: its screen of the settings XML (summary, sign-out, deletion). */
public class MembershipFragment extends SettingsParentFragment {

    public static ModuleFragment newInstance() {
        return new MembershipFragment();
    }

    @Override
    protected String rootKey() {
        return getString(R.string.preference_key_account_membership_screen);
    }
}
