package app.travel

import app.settings.SettingsParentFragment
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.ModuleFragment

/** The privacy settings: their screen of the settings XML. */
class PrivacySettingsFragment : SettingsParentFragment() {

    override fun rootKey(): String = getString(R.string.preference_key_app_privacy_screen)

    companion object {
        @JvmStatic
        fun newInstance(): ModuleFragment = PrivacySettingsFragment()
    }
}
