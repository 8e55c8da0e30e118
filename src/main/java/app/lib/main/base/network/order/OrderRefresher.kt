/*
 * Broadcasts an order-changed signal inside the app's own package and runs the one listener set on
 * the shared instance. Register the instance and set onRefresh, and from then on every refresh
 * call reaches that listener.
 */
package app.lib.main.base.network.order

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.network.BaseReceiver

/** Tells the order lists that the orders changed; an open list registers one and reloads. */
class OrderRefresher : BaseReceiver() {
    private var listener: (() -> Unit)? = null

    /**
     * Replaces any earlier listener, so only the last one set runs.
     */
    fun onRefresh(listener: () -> Unit) {
        this.listener = listener
    }

    override fun createIntentFilter() = IntentFilter(ACTION_REFRESH)

    override fun handleAction(action: String, intent: Intent) {
        listener?.invoke()
    }

    fun refresh(context: Context) = context.sendBroadcast(Intent(ACTION_REFRESH).setPackage(context.packageName))

    companion object {
        private const val ACTION_REFRESH = "com.talraro.huixue.japan.action.ORDER_REFRESH"
        val instance = OrderRefresher()
    }
}
