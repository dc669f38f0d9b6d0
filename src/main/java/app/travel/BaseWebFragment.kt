package app.travel

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zendelix.showcase.framework.ModuleFragment

/** A web page (argument "url") under a toolbar with the title (argument "title"). */
open class BaseWebFragment : ModuleFragment() {

    private var webView: WebView? = null
    private var webState: Bundle? = null
    private var clearHistoryOnLoad = false

    companion object {

        @JvmStatic
        fun newInstance(url: String?, title: String?): BaseWebFragment {
            val fragment = BaseWebFragment()
            fragment.arguments = Bundle().apply {
                putString("url", url)
                putString("title", title)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val toolbar = Toolbar(context)
        toolbar.title = arguments?.getString("title")
        setupToolbar(toolbar)

        val web = WebView(context)
        webView = web
        configureWebView(web)
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                overrideUrlLoading(view, request.url.toString())

            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = overrideUrlLoading(view, url)

            // A page loaded from code replaces the one before it in the history
            override fun onPageFinished(view: WebView, url: String?) {
                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false
                    clearWebHistory()
                }
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean =
                this@BaseWebFragment.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }

        // Back from the back stack the page and its history come back; else the start URL goes through handleUrlLoading too
        if (webState?.let { web.restoreState(it) } == null) {
            arguments?.getString("url")?.let { if (!handleUrlLoading(it)) web.loadUrl(it) }
        }

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(web, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onDestroyView() {
        webView?.let {
            webState = Bundle().also { state -> it.saveState(state) }
            it.destroy()
        }
        webView = null
        super.onDestroyView()
    }

    /** A link that leaves the current page's host opens on its own screen; others load in place. */
    private fun overrideUrlLoading(view: WebView, url: String): Boolean {
        when {
            handleUrlLoading(url) -> Unit
            Uri.parse(url).host != Uri.parse(currentUrl() ?: url).host ->
                navigator().showFragment(createChildFragment(url, true), null)
            else -> view.loadUrl(url)
        }
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    open fun configureWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

    /** The fragment that shows a page of this one on its own screen. */
    open fun createChildFragment(url: String, showCloseMenu: Boolean): BaseWebFragment =
        newInstance(url, arguments?.getString("title"))

    /** A page asks for a new window; true when it was created. */
    open fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean = false

    /** True when the URL was handled here and must not be loaded. */
    open fun handleUrlLoading(url: String?): Boolean = false

    open fun clearWebHistory() {
        webState = null
        webView?.clearHistory()
    }

    fun currentUrl(): String? = webView?.url ?: arguments?.getString("url")

    fun currentWebView(): WebView? = webView

    fun loadUrl(url: String) {
        clearHistoryOnLoad = true
        webView?.loadUrl(url)
    }
}
