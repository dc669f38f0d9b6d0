/*
 * Builds its screen in code: a toolbar over a padded column that holds one row per connected
 * account and a connect button. The rows come from the user's profile, which is loaded once the
 * view exists and loaded again each time the portal's refresh result arrives. The result listener
 * is registered in onCreate, so it outlives any view being rebuilt. accountsLayout links the view
 * to the async profile callback: it is set in onCreateView and cleared in onDestroyView, and a
 * callback that finds it null draws nothing.
 */
package app.travel

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendelix.sdk.OA
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.Neanderlandsteig.R

/** The signed-in user's connected accounts, and the way to connect another one in the account portal. */
class ConnectedAccountsFragment : ModuleFragment() {

    /**
     * This is non-null only while the view exists. A profile that arrives after onDestroyView
     * finds null here and is dropped.
     */
    private var accountsLayout: LinearLayout? = null

    companion object {

        @JvmStatic
        fun newInstance(): ConnectedAccountsFragment = ConnectedAccountsFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The account portal reports when it closes, as an account may have been connected there
        parentFragmentManager.setFragmentResultListener(
            "connect_account_module_fragment_refresh_connected_accounts",
            resultLifecycleOwner()
        ) { _, _ -> loadAccounts() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val toolbar = Toolbar(context)
        toolbar.setTitle(R.string.travel_connected_accounts)
        setupToolbar(toolbar)

        val accounts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        accountsLayout = accounts

        val connectButton = StandardButton(context).apply {
            setText(R.string.travel_connect_account)
            setOnClickListener { connectAccount() }
        }

        // Converts 16 dp to pixels. At density 2.0 this gives 32 px of padding on each side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, padding)
                addView(accounts)
                addView(connectButton)
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadAccounts()
    }

    override fun onDestroyView() {
        accountsLayout = null
        super.onDestroyView()
    }

    /**
     * Nothing loads while the fragment is detached. A null user, or a user without connected
     * accounts, yields a single placeholder row. removeAllViews runs first, so repeated loads
     * replace the rows and do not stack duplicates.
     */
    private fun loadAccounts() {
        if (!isAdded) return
        oax().communityX().user().loadProfile().async { user ->
            val layout = accountsLayout ?: return@async
            val accounts = user?.connectedAccounts.orEmpty()
            layout.removeAllViews()
            if (accounts.isEmpty()) {
                layout.addView(accountView(getString(R.string.travel_no_connected_accounts)))
            } else {
                accounts.forEach { layout.addView(accountView(it)) }
            }
        }
    }

    /**
     * Each row is at least 48 dp tall, which is 144 px at density 3.0.
     */
    private fun accountView(text: String): TextView = TextView(requireContext()).apply {
        this.text = text
        textSize = 16f
        gravity = Gravity.CENTER_VERTICAL
        minHeight = (48 * resources.displayMetrics.density).toInt()
    }

    /**
     * Nothing opens when there is no shared configuration or no API server. Otherwise the connect
     * page on that host is shown in a web fragment.
     */
    private fun connectAccount() {
        val host = OA.getSharedConfiguration()?.apiServer?.value ?: return
        navigator().showFragment(AccountWebFragment.newInstance("https://$host/alpportal/alpportal.connect.account.ctrl"), null)
    }
}
