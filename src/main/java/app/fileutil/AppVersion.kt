package app.fileutil

import app.net.AppConfig

/** The installed app's version, as the package manager reports it. */
object AppVersion {
    private val info get() = AppConfig.context.packageManager.getPackageInfo(AppConfig.context.packageName, 0)

    fun versionCode(): Int = info.versionCode

    fun versionName(): String = info.versionName ?: ""
}
