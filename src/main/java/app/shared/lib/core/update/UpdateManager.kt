package app.shared.lib.core.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.fileutil.AppVersion

/**
 * App updates: [check] asks the server for its newest version at the app's start; a newer one
 * than the installed version is downloaded from the address the server gave.
 */
class UpdateManager private constructor() {
    /**
     * Null until a successful reply arrives. A failed or unsuccessful reply leaves the last value
     * in place.
     */
    private var newest: AppVersionRequest.Version? = null

    fun check() {
        AppVersionRequest().onSuccess { _, data, _ -> if (data.isSuccess) newest = data.data }.executePost()
    }

    /**
     * False before any reply, since a missing version counts as 0.
     */
    fun hasNewVersion() = (newest?.versionCode ?: 0) > AppVersion.versionCode()

    fun startUpdate(activity: Activity) {
        // Does nothing while no version is known. Otherwise the URL is opened by whatever app
        // handles it.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(newest?.url ?: return)))
    }

    companion object {
        val instance = UpdateManager()
    }
}
