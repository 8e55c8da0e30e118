package app.main.core.lib.module.session

import app.net.cache.NetCache

/** Per-session state: the replies cached for the previous account. */
object SessionManager {
    /**
     * Clearing the session here means only clearing NetCache.
     */
    fun clearSession() = NetCache.clear()
}
