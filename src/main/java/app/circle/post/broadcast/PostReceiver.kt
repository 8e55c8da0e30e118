/*
 * Passes post-related events (likes, collect state, comment counts, post and comment deletions,
 * new posts and comments) between parts of the app as broadcasts limited to the app's own package.
 * The companion's send functions build an intent from a private action string and extras. An
 * instance lists the same nine actions in createIntentFilter, and handleAction reads the extras
 * back and calls the matching listener property. Both sides must use the same action and extra
 * keys. A listener left null means its event is silently ignored.
 */
package app.circle.post.broadcast

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.circle.model.CircleLike as LikeBean
import app.network.BaseReceiver

class PostReceiver : BaseReceiver() {

    /**
     * Called with a fresh list holding only the elements of the received extra that are LikeBean
     * instances.
     */
    var likesListener: ((postId: Int, likes: ArrayList<LikeBean>) -> Unit)? = null
    var addLikeListener: ((postId: Int) -> Unit)? = null
    var deleteLikeListener: ((postId: Int) -> Unit)? = null
    var isCollectListener: ((postId: Int, isCollect: Boolean) -> Unit)? = null
    var commentNumListener: ((postId: Int, commentNum: Int) -> Unit)? = null
    var deleteListener: ((postId: Int) -> Unit)? = null
    var sendPostListener: (() -> Unit)? = null
    var addCommentListener: (() -> Unit)? = null
    var deleteCommentListener: ((postId: Int, commentId: Int) -> Unit)? = null

    /**
     * A new event needs its action added here and a matching branch in handleAction, or it never
     * reaches a listener.
     */
    override fun createIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_LIKES)
        intentFilter.addAction(ACTION_ADD_LIKE)
        intentFilter.addAction(ACTION_DELETE_LIKE)
        intentFilter.addAction(ACTION_IS_COLLECT)
        intentFilter.addAction(ACTION_COMMENT_NUM)
        intentFilter.addAction(ACTION_DELETE)
        intentFilter.addAction(ACTION_SEND_POST)
        intentFilter.addAction(ACTION_ADD_COMMENT)
        intentFilter.addAction(ACTION_DELETE_COMMENT)
        return intentFilter
    }

    /**
     * Missing int extras read as 0 and a missing boolean as false, so a listener cannot tell an
     * absent postId from post 0.
     */
    override fun handleAction(action: String, intent: Intent) {
        when (action) {
            ACTION_LIKES -> {
                // An absent or non-ArrayList likes extra drops the event without calling the
                // listener. Otherwise, foreign elements are filtered out: a received list of 3
                // with one non-LikeBean element reaches the listener as 2.
                val likes = intent.getSerializableExtra(LIKES_EXTRA) as? ArrayList<*> ?: return
                likesListener?.invoke(
                    intent.getIntExtra(POST_ID_EXTRA, 0),
                    ArrayList(likes.filterIsInstance<LikeBean>())
                )
            }
            ACTION_ADD_LIKE -> {
                addLikeListener?.invoke(
                    intent.getIntExtra(POST_ID_EXTRA, 0)
                )
            }
            ACTION_DELETE_LIKE -> {
                deleteLikeListener?.invoke(
                    intent.getIntExtra(POST_ID_EXTRA, 0)
                )
            }
            // An intent without the collect extra reports false, not "unknown".
            ACTION_IS_COLLECT -> {
                isCollectListener?.invoke(
                    intent.getIntExtra(POST_ID_EXTRA, 0),
                    intent.getBooleanExtra(IS_COLLECT_EXTRA, false)
                )
            }
            ACTION_COMMENT_NUM -> {
                commentNumListener?.invoke(
                    intent.getIntExtra(POST_ID_EXTRA, 0),
                    intent.getIntExtra(COMMENT_NUM_EXTRA, 0)
                )
            }
            ACTION_DELETE -> {
                deleteListener?.invoke(
                    intent.getIntExtra(POST_ID_EXTRA, 0)
                )
            }
            // Carries no extras, so the listener only learns that a post was sent, not which one.
            ACTION_SEND_POST -> {
                sendPostListener?.invoke()
            }
            ACTION_ADD_COMMENT -> {
                addCommentListener?.invoke()
            }
            // Both ids default to 0 when absent, like the other branches.
            ACTION_DELETE_COMMENT -> {
                deleteCommentListener?.invoke(
                    intent.getIntExtra(POST_ID_EXTRA, 0),
                    intent.getIntExtra(COMMENT_ID_EXTRA, 0)
                )
            }
        }
    }

    companion object {

        /**
         * Extra keys shared by the send functions and handleAction; renaming one side alone makes
         * the receiver read defaults.
         */
        private const val POST_ID_EXTRA = "intent_postId"
        private const val LIKES_EXTRA = "intent_likes"
        private const val IS_COLLECT_EXTRA = "intent_isCollect"
        private const val COMMENT_NUM_EXTRA = "intent_commentNum"
        private const val COMMENT_ID_EXTRA = "intent_commentId"

        /**
         * Each action appends the receiver's fully qualified class name, such as "action_likes"
         * followed by "app.circle.post.broadcast.PostReceiver". This is computed at runtime, which
         * is why these are val rather than const.
         */
        private val ACTION_LIKES = "action_likes${PostReceiver::class.java.name}"
        private val ACTION_ADD_LIKE = "action_addLike${PostReceiver::class.java.name}"
        private val ACTION_DELETE_LIKE = "action_deleteLike${PostReceiver::class.java.name}"
        private val ACTION_IS_COLLECT = "action_isCollect${PostReceiver::class.java.name}"
        private val ACTION_COMMENT_NUM = "action_commentNum${PostReceiver::class.java.name}"
        private val ACTION_DELETE = "action_delete${PostReceiver::class.java.name}"
        private val ACTION_SEND_POST = "action_sendPost${PostReceiver::class.java.name}"
        private val ACTION_ADD_COMMENT = "action_addComment${PostReceiver::class.java.name}"
        private val ACTION_DELETE_COMMENT = "action_deleteComment${PostReceiver::class.java.name}"

        /**
         * The list is stored through the Serializable putExtra overload, matching
         * getSerializableExtra on the receiving side.
         */
        fun sendLikes(context: Context, postId: Int, likes: ArrayList<LikeBean>) {
            // setPackage restricts delivery to receivers in this app's own package.
            context.sendBroadcast(Intent(ACTION_LIKES).setPackage(context.packageName)
                .apply {
                    putExtra(POST_ID_EXTRA, postId)
                    putExtra(LIKES_EXTRA, likes)
                }
            )
        }

        fun sendAddLike(context: Context, postId: Int) {
            context.sendBroadcast(Intent(ACTION_ADD_LIKE).setPackage(context.packageName)
                .apply {
                    putExtra(POST_ID_EXTRA, postId)
                }
            )
        }

        fun sendDeleteLike(context: Context, postId: Int) {
            context.sendBroadcast(Intent(ACTION_DELETE_LIKE).setPackage(context.packageName)
                .apply {
                    putExtra(POST_ID_EXTRA, postId)
                }
            )
        }

        /**
         * The receiving side sees false for isCollect if this extra is ever left out.
         */
        fun sendIsCollect(context: Context, postId: Int, isCollect: Boolean) {
            context.sendBroadcast(Intent(ACTION_IS_COLLECT).setPackage(context.packageName)
                .apply {
                    putExtra(POST_ID_EXTRA, postId)
                    putExtra(IS_COLLECT_EXTRA, isCollect)
                }
            )
        }

        /**
         * commentNum is sent as a full count rather than a change, and handleAction passes it on
         * unchanged.
         */
        fun sendCommentNum(context: Context, postId: Int, commentNum: Int) {
            context.sendBroadcast(Intent(ACTION_COMMENT_NUM).setPackage(context.packageName)
                .apply {
                    putExtra(POST_ID_EXTRA, postId)
                    putExtra(COMMENT_NUM_EXTRA, commentNum)
                }
            )
        }

        fun sendDelete(context: Context, postId: Int) {
            context.sendBroadcast(Intent(ACTION_DELETE).setPackage(context.packageName)
                .apply {
                    putExtra(POST_ID_EXTRA, postId)
                }
            )
        }

        /**
         * Sends no post data; receivers only get the bare signal through sendPostListener.
         */
        fun sendPost(context: Context) {
            context.sendBroadcast(Intent(ACTION_SEND_POST).setPackage(context.packageName))
        }

        /**
         * Like sendPost, this carries no extras, so addCommentListener receives no post or comment
         * id.
         */
        fun sendAddComment(context: Context) {
            context.sendBroadcast(Intent(ACTION_ADD_COMMENT).setPackage(context.packageName))
        }

        /**
         * Sends both ids so a listener can find the post and remove one comment from it.
         */
        fun sendDeleteComment(context: Context, postId: Int, commentId: Int) {
            context.sendBroadcast(Intent(ACTION_DELETE_COMMENT).setPackage(context.packageName)
                .apply {
                    putExtra(POST_ID_EXTRA, postId)
                    putExtra(COMMENT_ID_EXTRA, commentId)
                }
            )
        }
    }
}
