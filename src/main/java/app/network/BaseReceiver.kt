/*
 * Subclasses supply the filter and handle the actions. register and unregister are guarded by a
 * flag, so repeated calls do nothing.
 */
package app.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/** A receiver for the app's own package broadcasts, registered by the screen or view using it. */
abstract class BaseReceiver : BroadcastReceiver() {
    private var registered = false

    abstract fun createIntentFilter(): IntentFilter

    abstract fun handleAction(action: String, intent: Intent)

    override fun onReceive(context: Context, intent: Intent) {
        intent.action?.let { handleAction(it, intent) }
    }

    fun register(context: Context) {
        if (registered) return
        // From API 33 the receiver is registered as not exported, so other apps cannot send to it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, createIntentFilter())
        }
        registered = true
    }

    fun unregister(context: Context) {
        if (!registered) return
        // Android throws when unregistering a receiver that is not registered, and the flag above
        // prevents that call.
        context.unregisterReceiver(this)
        registered = false
    }
}
