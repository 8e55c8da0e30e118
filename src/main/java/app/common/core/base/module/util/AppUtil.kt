package app.common.core.base.module.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** Other apps: whether one is installed, opening it, opening a web page. */
object AppUtil {
    /**
     * Flags 0 asks for no extra package details, since only whether the package exists matters.
     */
    fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Throws when the app has no launcher screen, so the caller can fall back. */
    fun openApp(context: Context, packageName: String) {
        // getLaunchIntentForPackage returns null for an app with no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            ?: throw ActivityNotFoundException(packageName)
        context.startActivity(intent)
    }

    /**
     * This throws ActivityNotFoundException when no app can view the URL, and nothing here catches
     * it.
     */
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
