/*
 * Sends answer events within the app's package and routes each received one, by action, to one
 * listener per kind. A screen sets the listeners it needs and then registers. Each send puts the
 * answer id under answerId and any value under value.
 */
package app.network.broadcast.answer

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.network.BaseReceiver

/** An answer changed: its like state or counts, or its top view should load it again. */
class AnswerBroadcast : BaseReceiver() {
    /**
     * There is one listener per action. Setting one again replaces it, and an unset one means its
     * action is ignored.
     */
    private var topViewBeanRefresh: ((Int) -> Unit)? = null
    private var topViewRefresh: ((Int, Int) -> Unit)? = null
    private var likeState: ((Int, Boolean) -> Unit)? = null
    private var likeCount: ((Int, Int) -> Unit)? = null

    fun onTopViewBeanRefresh(listener: (answerId: Int) -> Unit) { topViewBeanRefresh = listener }
    fun onTopViewRefresh(listener: (answerId: Int, value: Int) -> Unit) { topViewRefresh = listener }
    fun onLikeStateUpdate(listener: (answerId: Int, like: Boolean) -> Unit) { likeState = listener }
    fun onLikeCountUpdate(listener: (answerId: Int, likeCount: Int) -> Unit) { likeCount = listener }

    /**
     * Only these four actions reach handleAction.
     */
    override fun createIntentFilter() = IntentFilter().apply {
        addAction(ACTION_BEAN_REFRESH)
        addAction(ACTION_REFRESH)
        addAction(ACTION_LIKE_STATE)
        addAction(ACTION_LIKE_COUNT)
    }

    override fun handleAction(action: String, intent: Intent) {
        // A missing id reads as 0, and a missing value reads as 0 or false.
        val answerId = intent.getIntExtra(EXTRA_ID, 0)
        when (action) {
            ACTION_BEAN_REFRESH -> topViewBeanRefresh?.invoke(answerId)
            ACTION_REFRESH -> topViewRefresh?.invoke(answerId, intent.getIntExtra(EXTRA_VALUE, 0))
            ACTION_LIKE_STATE -> likeState?.invoke(answerId, intent.getBooleanExtra(EXTRA_VALUE, false))
            ACTION_LIKE_COUNT -> likeCount?.invoke(answerId, intent.getIntExtra(EXTRA_VALUE, 0))
        }
    }

    companion object {
        private const val ACTION_BEAN_REFRESH = "com.talraro.huixue.japan.action.ANSWER_BEAN_REFRESH"
        private const val ACTION_REFRESH = "com.talraro.huixue.japan.action.ANSWER_REFRESH"
        private const val ACTION_LIKE_STATE = "com.talraro.huixue.japan.action.ANSWER_LIKE_STATE"
        private const val ACTION_LIKE_COUNT = "com.talraro.huixue.japan.action.ANSWER_LIKE_COUNT"
        private const val ACTION_COMMENT_COUNT = "com.talraro.huixue.japan.action.ANSWER_COMMENT_COUNT"
        private const val EXTRA_ID = "answerId"
        private const val EXTRA_VALUE = "value"

        /**
         * setPackage keeps the broadcast inside this app. fill runs after the id is put, to add
         * the value.
         */
        private fun send(context: Context, action: String, answerId: Int, fill: Intent.() -> Unit = {}) =
            context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtra(EXTRA_ID, answerId).apply(fill))

        /** The answer's top view loads the answer again. */
        fun sendTopViewBeanRefresh(context: Context, answerId: Int) = send(context, ACTION_BEAN_REFRESH, answerId)

        /**
         * The value extra is a Boolean here but an Int for counts, so the reading side must use
         * the getter that matches the action.
         */
        fun sendLikeState(context: Context, answerId: Int, like: Boolean) = send(context, ACTION_LIKE_STATE, answerId) { putExtra(EXTRA_VALUE, like) }

        /**
         * For example, sendLikeCount(context, 42, 7) reaches the like-count listener as (42, 7).
         */
        fun sendLikeCount(context: Context, answerId: Int, likeCount: Int) = send(context, ACTION_LIKE_COUNT, answerId) { putExtra(EXTRA_VALUE, likeCount) }

        fun sendCommentCount(context: Context, answerId: Int, commentCount: Int) = send(context, ACTION_COMMENT_COUNT, answerId) { putExtra(EXTRA_VALUE, commentCount) }
    }
}
