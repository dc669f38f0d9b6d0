package app.travel

import app.settings.SettingsParentFragment
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.ModuleFragment

/** The buddy beacon settings: their screen of the settings XML. */
class BuddyBeaconSettingsFragment : SettingsParentFragment() {

    override fun rootKey(): String = getString(R.string.preference_key_app_buddybeacon_screen)

    companion object {
        @JvmStatic
        fun newInstance(): ModuleFragment = BuddyBeaconSettingsFragment()
    }
}
