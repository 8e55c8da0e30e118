package app.util

import app.sdk.core.util.DeviceInfo

/**
 * Reads the version name on every call; nothing is cached here.
 */
object AppInfo {
    /** The app's edition, as the server records it with the push token: its version name. */
    fun getEdition(): String = DeviceInfo.getVersionName()
}
