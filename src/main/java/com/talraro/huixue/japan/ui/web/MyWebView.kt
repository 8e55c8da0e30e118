package com.talraro.huixue.japan.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.webjs.JsBridge

/**
 * The app's web page: JavaScript with the app's bridge ([JsBridge], as `app`); clicked links,
 * the page's windows and its alerts go to the listener.
 */
@SuppressLint("SetJavaScriptEnabled")
class MyWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    interface WebViewListener {
        fun onClose()
        fun onMessage(message: String)
        fun onUrlClicked(url: String)
    }

    private var listener: WebViewListener? = null

    init {
        settings.javaScriptEnabled = true
        // DOM storage is needed for pages that use localStorage or sessionStorage.
        settings.domStorageEnabled = true
        // The bridge is called on a background thread, so its calls are handed to the UI thread.
        addJavascriptInterface(JsBridge(context, object : JsBridge.BridgeListener {
            override fun openWindow(url: String) {
                post { listener?.onUrlClicked(url) }
            }

            override fun closeWindow() {
                post { listener?.onClose() }
            }
        }), BRIDGE)
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every navigation goes to the listener, and returning true stops the WebView from
                // loading it itself; with no listener the link is dropped.
                listener?.onUrlClicked(url)
                return true
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                listener?.onMessage(message)
                // Confirming ends the alert so the page's script goes on; the message reaches the
                // user only through the listener.
                result.confirm()
                return true
            }
        }
    }

    fun setOnListener(listener: WebViewListener) {
        this.listener = listener
    }

    fun loadPage(url: String) = loadUrl(url)

    fun canNavigateBack() = canGoBack()

    fun navigateBack() = goBack()

    /**
     * Clears the listener and the bridge before destroy. The view can't be used afterwards.
     */
    fun release() {
        listener = null
        removeJavascriptInterface(BRIDGE)
        destroy()
    }

    companion object {
        /**
         * Pages reach the bridge by this name, as window.app.
         */
        private const val BRIDGE = "app"
    }
}
