package app.webjs

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import app.fileutil.AppVersion
import app.fileutil.DensityUtil
import app.share.ShareImage
import app.share.ShareManager
import app.share.ShareContent
import app.util.ToastUtil
import app.urls.AppUrls
import app.user.UserManager
import com.talraro.huixue.japan.ui.account.login.LoginActivity

/**
 * Each JavascriptInterface method becomes callable from page script once an instance is registered
 * on a WebView; window actions go to the listener instead of being handled here.
 */
class JsBridge(private val context: Context, private val onListener: BridgeListener) {
    /**
     * Implemented by the host screen, which decides how a page opens a new window or closes the
     * current one.
     */
    interface BridgeListener {
        fun openWindow(url: String)
        fun closeWindow()
    }

    @JavascriptInterface
    fun getUserInfo(): UserInfo {
        return UserInfo()
    }

    // Status bar height converted from px to dp
    @JavascriptInterface
    fun getStatusBarHeight(): Int {
        var result = 0;
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier yields 0 when the dimension is absent, so the method then reports 0
        // instead of failing.
        if (resourceId != 0) {
            val px = context.resources.getDimensionPixelSize(resourceId)
            result = DensityUtil.px2dp(context, px)
        }
        return result
    }

    @JavascriptInterface
    fun appVersionCode(): Int {
        return AppVersion.versionCode()
    }

    @JavascriptInterface
    fun isLogin(): Boolean {
        return UserManager.isLogin()
    }

    @JavascriptInterface
    fun login() {
        context.startActivity(Intent(context, LoginActivity::class.java))
    }

    @JavascriptInterface
    fun createWindow(url: String) {
        onListener.openWindow(url)
    }

    @JavascriptInterface
    fun closeWindow() {
        onListener.closeWindow()
    }

    @JavascriptInterface
    fun versionCode(): Int {
        return 1;
    }

    @JavascriptInterface
    fun shareUrl(url: String, title: String, content: String, image: String) {
        val shareContent = ShareContent(
            url, title, content, ShareImage(image)
        )
        ShareManager.share(context, shareContent)
    }

    @JavascriptInterface
    fun toast(show: Any?) {
        // Kotlin's toString on a null receiver yields the text "null", so a null argument still
        // shows a toast.
        ToastUtil.show(show.toString())
    }

    class UserInfo {
        @JavascriptInterface
        fun nickName(): String {
            // Each getter falls back to an empty string, or 0 for id, when no user info is stored,
            // so script never receives null.
            return UserManager.getUserInfo()?.nickName() ?: ""
        }

        @JavascriptInterface
        fun phone(): String {
            return UserManager.getUserInfo()?.phone() ?: ""
        }

        @JavascriptInterface
        fun trueName(): String {
            return UserManager.getUserInfo()?.trueName() ?: ""
        }

        @JavascriptInterface
        fun avatar(): String {
            // The stored value, even when empty, is passed through AppUrls.toImageUrl before being
            // returned.
            val url = UserManager.getUserInfo()?.avatar() ?: ""
            return AppUrls.toImageUrl(url)
        }

        @JavascriptInterface
        fun motto(): String {
            return UserManager.getUserInfo()?.motto() ?: ""
        }

        @JavascriptInterface
        fun id(): Int {
            return UserManager.getUserInfo()?.id() ?: 0
        }
    }
}
