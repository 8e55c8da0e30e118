/*
 * Carries question follow changes as broadcasts. The companion's send methods build intents
 * limited to this app's package. A receiver instance turns them back into calls to at most one
 * follow listener and one follow-count listener. Both actions use the same two extras: the value
 * is a Boolean for a follow and an Int for a count.
 */
package lib.common.app.core.broadcast.question.follow

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.network.BaseReceiver

/** A question was followed or unfollowed, or its follow count changed. */
class QuestionBroadcast : BaseReceiver() {
    /**
     * Each slot holds one listener. Setting another replaces it, and an event for an unset slot is
     * dropped.
     */
    private var followListener: ((Int, Boolean) -> Unit)? = null
    private var followCountListener: ((Int, Int) -> Unit)? = null

    fun setOnFollowListener(listener: (questionId: Int, isFollow: Boolean) -> Unit) { followListener = listener }
    fun setOnFollowCountListener(listener: (questionId: Int, followCount: Int) -> Unit) { followCountListener = listener }

    override fun createIntentFilter() = IntentFilter().apply {
        addAction(ACTION_FOLLOW)
        addAction(ACTION_FOLLOW_COUNT)
    }

    override fun handleAction(action: String, intent: Intent) {
        // A missing id reads as 0; a missing value reads below as false or 0.
        val questionId = intent.getIntExtra(EXTRA_ID, 0)
        when (action) {
            ACTION_FOLLOW -> followListener?.invoke(questionId, intent.getBooleanExtra(EXTRA_VALUE, false))
            ACTION_FOLLOW_COUNT -> followCountListener?.invoke(questionId, intent.getIntExtra(EXTRA_VALUE, 0))
        }
    }

    companion object {
        private const val ACTION_FOLLOW = "com.talraro.huixue.japan.action.QUESTION_FOLLOW"
        private const val ACTION_FOLLOW_COUNT = "com.talraro.huixue.japan.action.QUESTION_FOLLOW_COUNT"
        private const val EXTRA_ID = "questionId"
        private const val EXTRA_VALUE = "value"

        /**
         * setPackage keeps the broadcast inside this app's package.
         */
        fun sendFollow(context: Context, questionId: Int, isFollow: Boolean) =
            context.sendBroadcast(Intent(ACTION_FOLLOW).setPackage(context.packageName).putExtra(EXTRA_ID, questionId).putExtra(EXTRA_VALUE, isFollow))

        fun sendFollowCount(context: Context, questionId: Int, followCount: Int) =
            context.sendBroadcast(Intent(ACTION_FOLLOW_COUNT).setPackage(context.packageName).putExtra(EXTRA_ID, questionId).putExtra(EXTRA_VALUE, followCount))
    }
}
