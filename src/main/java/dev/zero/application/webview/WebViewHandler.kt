/*
 * Shows a web page in a given WebView and routes the links it opens: some stay in the WebView,
 * some go to other apps, and some become in-app screen switches sent to the host as broadcasts.
 * The constructor configures the WebView, installs AppWebViewClient and AppWebChromeClient, and
 * loads the start url. AppWebViewClient then keeps currentUrl in step with each page that starts,
 * so a swipe refresh reloads the page on screen rather than the first one. reset releases the
 * refresh layout and, when caching is off, blanks and destroys the WebView.
 */
package dev.zero.application.webview

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import dev.zero.application.RealmHelper
import dev.zero.application.Utils

@SuppressLint("SetJavaScriptEnabled")
class WebViewHandler(
    val context: Context,
    private val webView: WebView,
    private val url: String,
    private val isCacheEnabled: Boolean = false,
    var swipeRefreshLayout: SwipeRefreshLayout? = null
) {

    /**
     * Starts as the constructor url and is replaced in onPageStarted; load() always reads this
     * value.
     */
    private var currentUrl = url

    /** Opens a link in another app; where the phone has none for it, the page stays. */
    private fun openOutside(intent: Intent) {
        // The ActivityNotFoundException is only logged, so the caller's return value alone decides
        // what the WebView does with the link.
        try {
            ContextCompat.startActivity(context, intent, null)
        } catch (e: ActivityNotFoundException) {
            log("no activity for url: ${intent.data}")
        }
    }

    companion object {
        private fun log(message: String) = Utils.p("WebViewHandler", message)
    }

    init {
        // Pulling down reloads currentUrl; the spinner is stopped again in onPageFinished.
        swipeRefreshLayout?.setOnRefreshListener { load() }

        // Remote debugging of page contents is turned on only when the app is built debuggable;
        // this static setting applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(
            (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.builtInZoomControls = false
        settings.loadWithOverviewMode = true
        settings.pluginState = WebSettings.PluginState.ON
        // Pages loaded from file URLs may not read other files or other origins.
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.mediaPlaybackRequiresUserGesture = false
        // allowFileAccess follows isCacheEnabled.
        if (isCacheEnabled) {
            settings.allowFileAccess = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            settings.allowFileAccess = false
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }
        // The final cache mode comes from the stored admin flag: admins get LOAD_NO_CACHE and
        // everyone else gets LOAD_DEFAULT.
        settings.cacheMode =
            if (RealmHelper.getUserIsAdmin(context)) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT

        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Both clients are installed before the first load() below, so the very first page already
        // goes through the link routing and console logging.
        webView.webViewClient = AppWebViewClient()
        webView.webChromeClient = AppWebChromeClient()

        load()
    }

    fun reset() {
        // Dropping the reference stops onPageFinished from touching the old layout.
        swipeRefreshLayout = null
        // With caching enabled the WebView is kept alive. Otherwise it is cleared and destroyed,
        // and after that this handler must not load into it again.
        if (!isCacheEnabled) {
            webView.loadUrl("about:blank");
            webView.destroy()
        }
    }

    private fun load() {
        webView.loadUrl(currentUrl)
    }

    private fun handleAppNavigationLink(path: String) {
        // Screen names map to MainActivity.replaceFragment positions. Any unknown name sends 100.
        val toFragment = when (path) {
            "contracts" -> 0
            "calculations" -> 2
            "phones" -> 3
            "keys" -> 4
            "videopanel" -> 5
            "headsets" -> 7
            "requests" -> 8
            "pay" -> 9
            "messages" -> 11
            "widget" -> 12
            "settings" -> 15
            "schedule" -> 66
            "services" -> 22
            "archive" -> 6
            else -> 100
        }
        // The screen number travels as an int extra under UPDATE_FRAGMENT in a broadcast, and
        // whichever receiver listens for this action does the switch. For a path ending in
        // app/keys, 4 is sent.
        val intent = Intent("dev.zero.application.webview.UPDATE_FRAGMENT_ACTION")
        val bundle = Bundle()
        bundle.putInt("UPDATE_FRAGMENT", toFragment)
        intent.putExtras(bundle)
        context.sendBroadcast(intent)
    }

    // сегмент пути ссылки определяет, где её открывать:
    // .../web/...           открывать с помощью браузера
    // .../app/<экран>/      открывать в приложении
    // .../self/...          открывать в веб-вью
    inner class AppWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            log("onPageStarted # url: $url")
            // Recording the url here lets a refresh reload whatever page the user has navigated
            // to.
            currentUrl = url!!
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            log("onPageFinished # url: $url")
            swipeRefreshLayout?.isRefreshing = false
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val url = request!!.url
            log("shouldOverrideUrlLoading #-------------------------")
            log("url: $url")
            log("encoded path : ${url.encodedPath}")
            log("path segments: ${url.pathSegments}")
            log("path scheme  : ${url.scheme}")
            log("path path    : ${url.path}")
            log("path host    : ${url.host}")
            log("-------------------------# shouldOverrideUrlLoading")
            // Segments are checked with contains, so a marker may sit anywhere in the path. The
            // order web, app, self decides ties: a path /web/app/x opens outside.
            val path = url.pathSegments
            val scheme = url.scheme!!

            // return false > открывать в веб-вью
            if (path.contains("web")) {
                openOutside(Intent(Intent.ACTION_VIEW, url))
            } else if (path.contains("app")) {
                // The screen name is the last path segment: segments [x, app, keys] give keys.
                val appPath = path[path.size - 1]
                handleAppNavigationLink(appPath)
                return true
            } else if (path.contains("self")) {
                // Only this branch lets the WebView load the link itself.
                return false
            } else {
                // Links with none of the three markers are routed by scheme: tel opens the dialer
                // with the number filled in, viber goes to Viber, and anything else goes to any
                // app that can view it.
                if (scheme.startsWith("tel")) {
                    openOutside(Intent(Intent.ACTION_DIAL, url))
                } else if (scheme.startsWith("viber")) {
                    try {
                        // The Viber link is rebuilt from the host part of the original URL, which
                        // is taken as the phone number.
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("viber://add?number=${url.host}")
                        )
                        context.startActivity(intent) // открываем Viber
                    } catch (e: ActivityNotFoundException) {
                        // When Viber is missing, its page in a store app is opened, and failing
                        // that the same page on the web.
                        try {
                            // переадресация в маркет
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=${"com.viber.voip"}")
                                )
                            )
                        } catch (anfe: ActivityNotFoundException) {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=${"com.viber.voip"}")
                                )
                            )
                        }
                    }
                } else {
                    // остальные ссылки открываются внешним приложением
                    openOutside(Intent(Intent.ACTION_VIEW, url))
                }
            }
            // Returning true tells the WebView the link was handled and must not be loaded there.
            return true
        }
    }

    inner class AppWebChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            log(
                consoleMessage.message() + " -- From line " +
                        "${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}"
            )
            // Returning true marks the console message as handled once it is logged.
            return true
        }
    }

}
