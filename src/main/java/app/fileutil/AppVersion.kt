package app.fileutil

import app.net.AppConfig
import app.sdk.core.util.DeviceInfo

/** The installed app's version, as the package manager reports it. */
object AppVersion {
    /**
     * Looked up again on each access. Flag 0 asks for no extra package details.
     */
    private val info get() = AppConfig.context.packageManager.getPackageInfo(AppConfig.context.packageName, 0)

    fun versionCode(): Int = info.versionCode

    fun versionName(): String = DeviceInfo.getVersionName()
}
