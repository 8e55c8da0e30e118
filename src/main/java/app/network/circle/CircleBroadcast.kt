/*
 * Sends circle events within the app's package and hands each received action to its own listener.
 * A screen sets the callbacks it cares about and registers. Join changes carry the circle id and
 * the joined flag as extras.
 */
package app.network.circle

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.network.BaseReceiver

/** Circle changes (joined or left, a circle updated, the lists to load again), told to the screens showing circles. */
class CircleBroadcast : BaseReceiver() {
    /**
     * Each field holds one callback. A later setter replaces it, and an unset one ignores its
     * action.
     */
    private var followChanged: ((circleId: Int, isJoined: Boolean) -> Unit)? = null
    private var updated: ((circleId: Int) -> Unit)? = null
    private var refresh: (() -> Unit)? = null
    private var reload: (() -> Unit)? = null

    fun setOnFollowChanged(listener: (circleId: Int, isJoined: Boolean) -> Unit) { followChanged = listener }
    fun setCircleUpdateCallback(listener: (circleId: Int) -> Unit) { updated = listener }
    fun setOnRefresh(listener: () -> Unit) { refresh = listener }
    fun setOnReload(listener: () -> Unit) { reload = listener }

    override fun createIntentFilter() = IntentFilter().apply {
        addAction(ACTION_FOLLOW)
        addAction(ACTION_UPDATE)
        addAction(ACTION_REFRESH)
        addAction(ACTION_RELOAD)
    }

    override fun handleAction(action: String, intent: Intent) {
        // The id is read for every action. REFRESH and RELOAD carry none, so it is 0 there and
        // unused.
        val circleId = intent.getIntExtra(EXTRA_CIRCLE_ID, 0)
        when (action) {
            // A missing joined extra reads as false, the same as leaving.
            ACTION_FOLLOW -> followChanged?.invoke(circleId, intent.getBooleanExtra(EXTRA_JOINED, false))
            ACTION_UPDATE -> updated?.invoke(circleId)
            ACTION_REFRESH -> refresh?.invoke()
            ACTION_RELOAD -> reload?.invoke()
        }
    }

    /**
     * For example, notifyJoined(context, 5, true) reaches the follow listener as (5, true).
     */
    companion object {
        private const val ACTION_FOLLOW = "com.talraro.huixue.japan.action.CIRCLE_FOLLOW"
        private const val ACTION_UPDATE = "com.talraro.huixue.japan.action.CIRCLE_UPDATE"
        private const val ACTION_REFRESH = "com.talraro.huixue.japan.action.CIRCLE_REFRESH"
        private const val ACTION_RELOAD = "com.talraro.huixue.japan.action.CIRCLE_RELOAD"
        /**
         * These are the extra keys, and any sender must use these exact names for the receiver to
         * read them.
         */
        private const val EXTRA_CIRCLE_ID = "intent_circleId"
        private const val EXTRA_JOINED = "intent_isJoined"

        /** A circle was joined (true) or left (false). */
        fun notifyJoined(context: Context, circleId: Int, isJoined: Boolean) =
            context.sendBroadcast(Intent(ACTION_FOLLOW).setPackage(context.packageName)
                .putExtra(EXTRA_CIRCLE_ID, circleId).putExtra(EXTRA_JOINED, isJoined))

        /** The circle lists changed (a circle was created). */
        fun notifyRefresh(context: Context) =
            context.sendBroadcast(Intent(ACTION_REFRESH).setPackage(context.packageName))
    }
}
