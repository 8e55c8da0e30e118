package app.ui.statusbar

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.carousel.LoadingDialog

/** Base of the app's screens: status-bar styles and the loading dialog. */
open class StatusBarActivity : AppCompatActivity() {

    /**
     * Made on first use.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this).apply { setCancelable(true) }
    }

    fun setLoadingVisible(visible: Boolean) {
        // A dialog is neither shown nor hidden for a finishing activity.
        if (isFinishing) return
        loadingDialog.setLoading(visible)
    }

    /** Dark status-bar icons on a light bar, or light icons. */
    fun setDarkStatusBar(dark: Boolean) {
        val decor = window.decorView
        var flags = decor.systemUiVisibility
        // Only the light-status-bar bit changes; all other flags are kept.
        flags = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        decor.systemUiVisibility = flags
        window.statusBarColor = if (dark) Color.WHITE else Color.TRANSPARENT
    }

    /** Content drawn under a transparent status bar. */
    fun setTransparentStatusBar() {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    fun setFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun getStatusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // 0 when the system dimension is not found.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /** Adds the status-bar height to the view's top padding, for content under a transparent bar. */
    fun applyStatusBarPadding(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTransparentStatusBar()
            // Adds to the current padding, so a second call on the same view adds the height
            // again. Below KitKat nothing happens.
            view.setPadding(view.paddingLeft, view.paddingTop + getStatusBarHeight(), view.paddingRight, view.paddingBottom)
        }
    }

    override fun onDestroy() {
        // Dismissed before the window goes, so the dialog does not outlive it.
        loadingDialog.dismiss()
        super.onDestroy()
    }
}
