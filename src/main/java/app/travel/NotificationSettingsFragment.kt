/*
 * Points the shared settings parent at the notifications entry of the settings XML by returning
 * that key from rootKey; newInstance only constructs the fragment.
 */
package app.travel

import app.settings.SettingsParentFragment
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.ModuleFragment

/** The notification settings: their screen of the settings XML. */
class NotificationSettingsFragment : SettingsParentFragment() {

    override fun rootKey(): String = getString(R.string.preference_key_account_notifications)

    companion object {
        @JvmStatic
        fun newInstance(): ModuleFragment = NotificationSettingsFragment()
    }
}
