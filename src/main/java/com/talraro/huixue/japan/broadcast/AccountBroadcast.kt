/*
 * Receives the app's login, logout and account-update broadcasts and runs the callback set for
 * each one. The companion's notify functions send those actions. Each receiver instance holds one
 * callback per action, and setting one again replaces it. createIntentFilter supplies the three
 * actions to listen for. handleAction maps each action to its callback and does nothing when none
 * is set.
 */
package com.talraro.huixue.japan.broadcast

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.network.BaseReceiver

/** Login, logout and profile edits, told to every screen and view that registers one. */
class AccountBroadcast : BaseReceiver() {
    private var login: (() -> Unit)? = null
    private var logout: (() -> Unit)? = null
    private var accountUpdate: (() -> Unit)? = null

    fun onLogin(listener: () -> Unit) { login = listener }
    fun onLogout(listener: () -> Unit) { logout = listener }
    fun onAccountUpdate(listener: () -> Unit) { accountUpdate = listener }
    fun setOnLoginListener(listener: () -> Unit) = onLogin(listener)
    fun setOnLogoutListener(listener: () -> Unit) = onLogout(listener)

    /** One listener for both login and logout. */
    fun setOnAccountChanged(listener: () -> Unit) { login = listener; logout = listener }
    fun setAccountListener(listener: () -> Unit) = setOnAccountChanged(listener)
    fun setOnAccountChangeListener(listener: () -> Unit) = setOnAccountChanged(listener)

    override fun createIntentFilter() = IntentFilter().apply {
        addAction(ACTION_LOGIN)
        addAction(ACTION_LOGOUT)
        addAction(ACTION_ACCOUNT_UPDATE)
    }

    override fun handleAction(action: String, intent: Intent) {
        when (action) {
            ACTION_LOGIN -> login?.invoke()
            ACTION_LOGOUT -> logout?.invoke()
            ACTION_ACCOUNT_UPDATE -> accountUpdate?.invoke()
        }
    }

    companion object {
        const val ACTION_LOGIN = "com.talraro.huixue.japan.action.LOGIN"
        const val ACTION_LOGOUT = "com.talraro.huixue.japan.action.LOGOUT"
        const val ACTION_ACCOUNT_UPDATE = "com.talraro.huixue.japan.action.ACCOUNT_UPDATE"

        fun notifyLogin(context: Context) = send(context, ACTION_LOGIN)
        fun notifyLogout(context: Context) = send(context, ACTION_LOGOUT)
        fun notifyAccountUpdate(context: Context) = send(context, ACTION_ACCOUNT_UPDATE)

        /**
         * setPackage delivers the broadcast only to receivers within this app's own package.
         */
        private fun send(context: Context, action: String) =
            context.sendBroadcast(Intent(action).setPackage(context.packageName))
    }
}
