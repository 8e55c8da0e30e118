package com.app.core.shared.style

import android.app.Activity
import app.ui.statusbar.StatusBarActivity

/**
 * An activity that is not a StatusBarActivity is left unchanged.
 */
object StatusBarStyle {
    /** Dark status bar text on a light page. */
    fun setup(activity: Activity) {
        (activity as? StatusBarActivity)?.setDarkStatusBar(true)
    }
}
