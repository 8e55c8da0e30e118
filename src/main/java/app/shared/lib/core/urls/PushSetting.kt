/*
 * Keeps the user's push choice in the private "push" preferences. The companion's instance is
 * shared everywhere.
 */
package app.shared.lib.core.urls

import android.content.Context
import app.net.AppConfig

/** Whether the user wants push messages (kept across restarts). */
class PushSetting private constructor() {
    private val prefs get() = AppConfig.context.getSharedPreferences("push", Context.MODE_PRIVATE)

    /**
     * Defaults to true, so push counts as on until the user turns it off.
     */
    fun isPushEnabled() = prefs.getBoolean("enabled", true)

    fun setPushEnabled(enabled: Boolean) = prefs.edit().putBoolean("enabled", enabled).apply()

    companion object {
        val instance = PushSetting()
    }
}
