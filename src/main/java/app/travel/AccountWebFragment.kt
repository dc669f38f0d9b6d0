/*
 * Hosts an account web portal in a WebView and turns pages that open new windows into popups shown
 * in a bottom-sheet dialog. configureWebView sets the main view's settings and picks its user
 * agent from the current URL's host. onCreateWindow builds each popup WebView, shows it, and hands
 * it back to the engine through the message's transport. handleUrlLoading intercepts portal URLs,
 * either to sync the profile and leave for the connected-accounts screen or to add the session
 * token. Every stop posts a fragment result so a listener can refresh the connected accounts.
 */
package app.travel

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.fragment.app.setFragmentResult
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.zendelix.navigation.R
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncTrigger

class AccountWebFragment : BaseWebFragment() {

    /**
     * Holds the most recent popup WebView so closePopupDialog can destroy it; each new popup
     * replaces it.
     */
    private var webView: WebView? = null
    private var dialog: MaterialDialog? = null

    companion object {

        @Keep
        fun newInstance(url: String?): AccountWebFragment {
            val args = Bundle()
            args.putString("url", url)

            val fragment = AccountWebFragment()
            fragment.arguments = args

            return fragment
        }

    }

    /**
     * Returning false lets each link clicked inside a popup load in that same popup instead of
     * being handed to the host app.
     */
    class PopupWebViewClient : WebViewClient() {

        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }

    }

    /**
     * Only the two hosts compared below get the literal agent "Safari". Any other host, or a null
     * current URL, gets the SDK's agent: for example, a URL on the API server takes the else
     * branch.
     */
    override fun configureWebView(webView: WebView) {
        super.configureWebView(webView)

        if (currentUrl()
                ?.let { Uri.parse(it)?.host } == "www.facebook.com" ||
            currentUrl()
                ?.let { Uri.parse(it)?.host } == "m.facebook.com"
        ) {
            webView.settings.userAgentString = "Safari"
        } else {
            webView.settings.userAgentString = OAX.userAgent(requireContext())
        }

        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(true)

        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
    }

    /**
     * showCloseMenu is ignored, so child pages are again AccountWebFragments with the same
     * settings and URL handling.
     */
    override fun createChildFragment(url: String, showCloseMenu: Boolean): BaseWebFragment {
        return AccountWebFragment.newInstance(url)
    }

    /**
     * The popup WebView and dialog are set up before the transport check. If resultMsg carries no
     * WebViewTransport, false is returned; otherwise the popup is put into the transport and the
     * message is sent, which makes the engine load the new window's content into it.
     */
    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        val popupWebView = WebView(requireContext())
        webView = popupWebView
        popupWebView.webViewClient = PopupWebViewClient()

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        cookieManager.setAcceptThirdPartyCookies(currentWebView(), true)

        popupWebView.settings.also { webSettings ->
            webSettings.javaScriptEnabled = true
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            webSettings.domStorageEnabled = true
            webSettings.useWideViewPort = true
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.setSupportMultipleWindows(true)
            webSettings.userAgentString = "Safari"
        }
        popupWebView.isVerticalScrollBarEnabled = false
        popupWebView.isHorizontalScrollBarEnabled = false

        // When the page closes its own window, the WebView is destroyed and the dialog is
        // dismissed.
        popupWebView.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView) {
                window.destroy()
                dialog?.dismiss()
                dialog?.hide()
            }
        }

        dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT))

        dialog?.let { contentDialog ->
            contentDialog.setTitle("")
            contentDialog.setContentView(popupWebView)
            contentDialog.cancelOnTouchOutside(true)
            contentDialog.cancelable(true)

            contentDialog.positiveButton(R.string.close, null) { closePopupDialog(it) }

            contentDialog.show()
            // These flags are cleared after show(), once the window exists, so the popup's form
            // fields can take focus and raise the soft keyboard.
            contentDialog.window?.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
        }

        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false

        transport.webView = popupWebView
        resultMsg?.sendToTarget()

        return true
    }

    private fun closePopupDialog(dialog: MaterialDialog) {
        webView?.destroy()
        dialog.dismiss()
    }

    override fun clearWebHistory() {
        super.clearWebHistory()

        currentWebView()?.clearHistory()
    }

    /**
     * Returning true means this method handled the URL. The connected-account check comes first
     * because its path also contains "/alpportal" and would otherwise reach the token branch.
     */
    override fun handleUrlLoading(url: String?): Boolean {
        val uri = url?.let { Uri.parse(url) } ?: return false

        if (uri.path?.contains("/alpportal/alpportal.connected.account.ctrl") == true) {
            RepositoryManager.instance(requireContext())
                .requestSync(SyncTrigger.USER, Repository.Type.USER_PROFILE)

            navigator().navigateTo(ConnectedAccountsFragment::class.java.name)

            return true
        }

        // Example: a URL on the API server host with path "/alpportal/login" and no token query is
        // reloaded with "token=<session token>" appended. A URL with a non-blank token, or with no
        // active session, falls through and returns false.
        if (uri.path?.contains("/alpportal") == true && uri.host == OA.getSharedConfiguration()?.apiServer?.value) {
            val token = uri.getQueryParameter("token")

            // Reload the portal on the API server's host with the token of the active session if the URL carries none
            if (token == null || token.isBlank()) {
                oax().community().user().activeSession?.token?.let {
                    loadUrl(uri.buildUpon().appendQueryParameter("token", it).build().toString())

                    return true
                }
            }
        }

        return false
    }

    override fun onPause() {
        super.onPause()

        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Locks the activity to the sensor variant of its current orientation, so the device may flip
     * between the two landscape sides but not rotate to portrait. onPause unlocks it again.
     */
    override fun onResume() {
        super.onResume()

        if (resources.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * The result is set before super.onStop(), on every stop, whether or not an account was
     * connected.
     */
    override fun onStop() {
        val result = Bundle()
        result.putBoolean("refresh_connected_accounts", true)
        setFragmentResult("connect_account_module_fragment_refresh_connected_accounts", result)

        super.onStop()
    }
}
