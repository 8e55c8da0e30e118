/*
 * Shows a web page whose address comes from an intent extra, inside a MyWebView. A listener passes
 * page events back to the screen: a close request finishes it, a clicked link opens another
 * instance through launch, and messages are ignored. The back key walks the page history before it
 * closes the screen. The web view is released in onDestroy.
 */
package com.talraro.huixue.japan.ui.information

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import app.ui.keyboard.KeyboardHeightAdjuster
import app.ui.statusbar.StatusBarActivity
import com.app.core.shared.style.StatusBarStyle
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.web.MyWebView
import kotlinx.android.synthetic.main.information_activity.*

class InformationActivity : StatusBarActivity() {

    // Read lazily when onCreate first uses it. A null intent or a missing extra gives an empty
    // string, and that string is passed to loadPage unchanged.
    private val url: String by lazy {
        intent?.getStringExtra(INTENT_URL_KEY) ?: ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.information_activity)
        StatusBarStyle.setup(this)
        setDarkStatusBar(true)

        KeyboardHeightAdjuster.assistActivity(this)

        webView.setOnListener(object : MyWebView.WebViewListener {

            override fun onClose() {
                finish()
            }

            override fun onMessage(message: String) {
            }

            // Links clicked in the page open in a new InformationActivity
            override fun onUrlClicked(url: String) {
                launch(this@InformationActivity, url)
            }
        })

        webView.loadPage(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after every way the screen can close, including the finish calls from onClose
        // and the back key.
        webView.release()
    }

    // The back key steps back through the page history before closing the screen
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canNavigateBack()) {
                webView.navigateBack()
            } else {
                finish()
            }
            // Returning true in both branches consumes the back key, so the base class never
            // handles it.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    companion object {
        private const val INTENT_URL_KEY = "intent_url";

        /**
         * Each call starts a new screen. A link opened from a page therefore stacks on top of the
         * current one, and pressing back returns to the earlier instance.
         */
        fun launch(context: Context, url: String) {
            context.startActivity(Intent(context, InformationActivity::class.java).also {
                it.putExtra(INTENT_URL_KEY, url)
            })
        }
    }

}
