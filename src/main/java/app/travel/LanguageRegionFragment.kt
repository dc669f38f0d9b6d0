/*
 * Builds a read-only screen in code: a toolbar, one line naming the current language and region,
 * and a button that starts the system locale settings activity.
 */
package app.travel

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendelix.navigation.R
import com.zendelix.sdk.OA
import com.zendelix.showcase.framework.ModuleFragment
import java.util.Locale

/** Shows the app's language and region (the configured country); the button opens the system language settings. */
class LanguageRegionFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val toolbar = Toolbar(context).apply { setTitle(R.string.screens_language_region) }
        setupToolbar(toolbar)
        val locale = Locale.getDefault()
        // The region comes from the shared configuration's country. It falls back to the device
        // locale's country when there is no configuration or its country is null. A Locale built
        // from an empty language and that country code gives the region's display name in the
        // default locale, next to the default locale's display language.
        val country = OA.getSharedConfiguration()?.country ?: locale.country
        val text = TextView(context).apply {
            text = getString(R.string.screens_language_region_text, locale.displayLanguage, Locale("", country).displayCountry)
        }
        val change = Button(context).apply {
            setText(R.string.screens_change_language)
            setOnClickListener { startActivity(Intent(Settings.ACTION_LOCALE_SETTINGS)) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(text)
            addView(change)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ModuleFragment = LanguageRegionFragment()
    }
}
