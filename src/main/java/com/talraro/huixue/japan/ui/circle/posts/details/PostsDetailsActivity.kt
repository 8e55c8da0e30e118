/*
 * Shows one circle post and its comments. The post id and whether to open the comment box come
 * from the launching intent. A cached copy is shown first, then the post is fetched from the
 * server; both paths go through bindPost, which stores currentPost, fills the adapter and
 * rebroadcasts the comment count and likes. Taps in the list pass a login check, then open either
 * a delete confirmation (the viewer's own comment or reply) or the comment input dialog. Post and
 * account broadcasts trigger a full reload; they are registered on window attach and unregistered
 * on detach.
 */
package com.talraro.huixue.japan.ui.circle.posts.details

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.request.PostRequest
import app.circle.model.CirclePost
import app.circle.post.broadcast.PostReceiver
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import app.util.ToastUtil
import app.circle.comment.adapter.CommentInputDialog
import app.circle.comment.adapter.PostsCommentAdapter
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.ui.account.login.LoginActivity

class PostsDetailsActivity : StatusBarActivity() {

    companion object {
        private val postsIdExtraKey = "intent_postsId"
        private val isOpenCommentExtraKey = "intent_isOpenComment"

        /**
         * Callers that only pass a post id get isOpenComment false, so the input dialog stays
         * closed.
         */
        fun start(context: Context, postsId: Int, isOpenComment: Boolean = false) {
            val intent = Intent(context, PostsDetailsActivity::class.java)
            intent.putExtra(postsIdExtraKey, postsId)
            intent.putExtra(isOpenCommentExtraKey, isOpenComment)
            context.startActivity(intent)
        }
    }

    /**
     * Read on first use; a missing extra gives 0, which is then used for both the cache lookup and
     * the request.
     */
    private val postsId by lazy {
        intent.getIntExtra(postsIdExtraKey, 0)
    }
    private val isOpenComment by lazy {
        intent.getBooleanExtra(isOpenCommentExtraKey, false)
    }
    /**
     * While a comment is being sent, the dialog reports it and the screen's loading indicator
     * follows that state.
     */
    private val commentInputDialog by lazy {
        CommentInputDialog(this, object : CommentInputDialog.CommentListener {
            override fun onSendStateChanged(show: Boolean) {
                setLoadingVisible(show)
            }
        })
    }
    /**
     * Every callback checks login first; a logged-out user is sent to the login screen and the tap
     * does nothing else.
     */
    private val commentAdapter = PostsCommentAdapter(object : PostsCommentAdapter.PostsCommentListener {
        override fun onCommentClick(commentId: Int, userId: Int, nickName: String) {
            if (checkLoginOrRedirect()) {
                UserManager.userInfo?.let {
                    // Own comment: offer deletion instead of replying
                    if (userId == it.id) {
                        showDeleteCommentDialog(postsId, commentId)
                    } else {
                        // The circle id falls back to 0 while no post has been bound yet.
                        commentInputDialog.showComment(currentPost?.circleId ?: 0, postsId, userId, commentId, nickName)
                    }
                }
            }
        }

        override fun onPostsClick(postsBean: CirclePost) {
            if (checkLoginOrRedirect()) {
                // A tap on the post itself starts a top-level comment: target comment id 0,
                // addressed to the post's author.
                commentInputDialog.showComment(currentPost?.circleId ?: 0, postsBean.postId, postsBean.stuId, 0, postsBean.stuName)
            }
        }

        override fun onReplyClick(commentId: Int, userId: Int, nickName: String, replyId: Int) {
            if (checkLoginOrRedirect()) {
                UserManager.userInfo?.let {
                    if (userId == it.id) {
                        showDeleteCommentDialog(postsId, commentId)
                    } else {
                        // The adapter hands on the reply's own id first and its comment's id
                        // last: a deletion removes just this reply, an answer goes under the comment.
                        commentInputDialog.showComment(currentPost?.circleId ?: 0, postsId, userId, replyId, nickName)
                    }
                }
            }
        }
    })
    private var currentPost: CirclePost? = null
    /**
     * Cleared in bindPost, so the cache bind, the network bind and later refreshes open the input
     * at most once.
     */
    private var initOpenComment = true

    /**
     * Returns at once after launching login; it does not wait for the login result, so the tapped
     * action is dropped.
     */
    private fun checkLoginOrRedirect(): Boolean {
        return if (!UserManager.isLogin) {
            startActivity(Intent(this, LoginActivity::class.java))
            false
        } else {
            true
        }
    }

    /**
     * Deletion is handled by DeleteCommentClickListener and runs only on the positive button;
     * cancel just closes the dialog.
     */
    private fun showDeleteCommentDialog(postId: Int, commentId: Int) {
        AlertDialog.Builder(this)
            .setMessage("是否删除评论？")
            .setPositiveButton("删除", DeleteCommentClickListener(this, commentId, postId))
            .setNegativeButton("取消", null)
            .create()
            .show()
    }

    /**
     * The spinner is stopped on both success and failure. A successful response with no post is
     * treated as deleted: toast and close. A response without success keeps the screen open and
     * shows the server message.
     */
    private fun requestPostDetail() {
        PostRequest(postsId)
            .onSuccess { json, data, request ->
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

                if (data.success) {
                    // The raw JSON is cached before binding, so the next loadInitialData can show
                    // this copy immediately.
                    request.saveToCache(json)
                    data.data?.let {
                        bindPost(it)
                    } ?: run {
                        ToastUtil.showToast("该条动态已被删除")
                        finish()
                    }
                } else {
                    ToastUtil.showToast(data.message)
                }
            }
            .onFailure {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                ToastUtil.showToast(it.message)
            }
            .executePost()
    }

    private fun loadInitialData() {
        // A failed cache read is logged and treated like an empty cache, so the network request
        // below still runs.
        try {
            val data = PostRequest(postsId).readCache()
            // With a cached post the content is bound without a spinner. With no cache, or a
            // cached entry with no post, the spinner shows until the request ends.
            if (data != null) {
                data.data?.let {
                    bindPost(it)
                } ?: run {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                }
            } else {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        }

        requestPostDetail()
    }

    private fun refreshPost() {
        // The spinner is turned on here because broadcasts and account changes call this without a
        // swipe gesture.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requestPostDetail()
    }

    private fun bindPost(postsBean: CirclePost) {
        currentPost = postsBean
        commentAdapter.updatePostsBean(postsBean)
        commentAdapter.updateList(postsBean.comments)

        // Open the comment input only once, on the first bind
        if (isOpenComment && initOpenComment) {
            initOpenComment = false
            commentInputDialog.showComment(postsBean.circleId, postsId, postsBean.stuId, 0, "")
        }

        // Posted to the view's queue, so both broadcasts go out after bindPost and the current
        // layout work finish.
        findViewById<RecyclerView>(R.id.recyclerView).post {
            PostReceiver.sendCommentNum(this, postsBean.postId, postsBean.commentNum)
            PostReceiver.sendLikes(this, postsBean.postId, postsBean.likeBeans)
        }
    }

    /**
     * Any added or deleted comment reloads the whole post; the ids passed to deleteCommentListener
     * are not used.
     */
    private val circlePostBroadcast = PostReceiver().apply {
        addCommentListener = {
            refreshPost()
        }
        deleteCommentListener = { postId, commentId ->
            refreshPost()
        }
    }
    private val accountBroadcast = AccountBroadcast().apply {
        // Any account change reloads the post, since the delete-or-reply choice depends on the
        // current user.
        setAccountListener {
            refreshPost()
        }
    }

    /**
     * Registration follows the window lifecycle and is paired with the unregister calls in
     * onDetachedFromWindow.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        circlePostBroadcast.register(this)
        accountBroadcast.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_posts_details_activity)
        setDarkStatusBar(true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            refreshPost()
        }
        // With nested scrolling off, the list does not pass its scroll to the parent layouts as
        // nested scroll events.
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = commentAdapter
        loadInitialData()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        circlePostBroadcast.unregister(this)
        accountBroadcast.unregister(this)
    }
}
