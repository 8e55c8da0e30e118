package app.shared.lib.core.update

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * App updates. The backend names no version to compare with, so nothing newer than the installed
 * version is known; an update is taken from the app's store page.
 */
class UpdateManager private constructor() {
    fun hasNewVersion() = false

    fun startUpdate(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
    }

    companion object {
        val instance = UpdateManager()
    }
}
