package app.net

import java.util.concurrent.ConcurrentHashMap

/** Download progress listeners keyed by url, told by whoever downloads that url. */
object ProgressListeners {
    private val listeners = ConcurrentHashMap<String, (Long, Long) -> Unit>()

    fun addListener(url: String, listener: ((Long, Long) -> Unit)?) {
        // One listener per url; passing null removes it, and a new one replaces the old.
        if (listener == null) listeners.remove(url) else listeners[url] = listener
    }

    fun progress(url: String, current: Long, total: Long) = listeners[url]?.invoke(current, total)
}
