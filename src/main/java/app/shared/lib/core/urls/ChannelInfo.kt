package app.shared.lib.core.urls

import android.content.pm.PackageManager
import app.net.AppConfig

/** The channel the app was published through: the manifest's UMENG_CHANNEL meta-data. */
class ChannelInfo private constructor() {
    fun code(): String {
        val context = AppConfig.context
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Read on every call. Empty when the manifest has no meta-data or no channel key.
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }

    companion object {
        val channel = ChannelInfo()
    }
}
