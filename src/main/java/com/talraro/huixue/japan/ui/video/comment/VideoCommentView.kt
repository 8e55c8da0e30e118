/*
 * A RecyclerView that lists the comments of one course video, fetching pages through
 * CommentListRequest and passing the comment, like and watch totals and the like state to optional
 * callbacks. Setting coursesVideoId, a login or logout broadcast, a finished comment input and a
 * successful delete all lead to reloadComments, which refetches page 1 and replaces the list. The
 * adapter's load callbacks call loadComments for the first page and for each later page. Tapping a
 * comment sends a logged-out user to login, offers deletion of the user's own comment, or opens
 * the reply dialog. The account receiver is registered only while the view is attached to a
 * window.
 */
package com.talraro.huixue.japan.ui.video.comment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.base.common.api.lesson.CommentListRequest
import app.api.lesson.DeleteVideoCommentRequest
import app.carousel.LoadingDialog
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import app.user.UserManager
import app.fileutil.DensityUtil
import app.util.ToastUtil
import app.core.base.common.ui.video.comment.VideoCommentAdapter
import app.comment.dialog.CommentInputDialog as VideoCommentInputDialog

class VideoCommentView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * 课程视频的id
     */
    var coursesVideoId: Int = 0
        set(value) {
            // Assigning the current id again does nothing, so the same id never triggers a second
            // fetch.
            if (field != value) {
                field = value
                reloadComments()
            }
        }

    private val loadingProgress: LoadingDialog by lazy { LoadingDialog(context) }

    /**
     * 评论会话框
     */
    private val videoCommentInputDialog: VideoCommentInputDialog by lazy {
        // Runs after a comment is submitted: a first comment also scrolls to the top, and the list
        // is always reloaded from page 1.
        VideoCommentInputDialog(context) { isFirst ->
            if (isFirst) {
                refresh()
            }
            reloadComments()
        }
    }

    /**
     * Stays false until a network load has succeeded, because currentData is null before that.
     */
    val likeState: Boolean
        get() = currentData?.likeStatus == 1

    /**
     * The first two callbacks handle taps on comments and behave the same way. The third loads the
     * first page and may show cached data first. The fourth loads the next page, never from cache,
     * and appends it.
     */
    private val videoCommentAdapter = VideoCommentAdapter({ commentId, userId, nickName ->
        if (!UserManager.isLogin()) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        } else {
            if (!showDeleteDialogIfOwn(userId, commentId)) {
                videoCommentInputDialog.showWithTarget(coursesVideoId, userId, commentId, nickName)
            }
        }
    }, { id, userId, nickName, commentId ->
        if (!UserManager.isLogin()) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        } else {
            if (!showDeleteDialogIfOwn(userId, commentId)) {
                videoCommentInputDialog.showWithTarget(coursesVideoId, userId, commentId, nickName)
            }
        }
    }, { initKey, isLoadCache, adapter ->
        loadComments(initKey, isLoadCache, true)
    }, { nextKey, adapter ->
        loadComments(nextKey, false, false)
    }, 1)

    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val pos = parent.getChildAdapterPosition(view)

            outRect.top = 0
            outRect.bottom = 0
            outRect.left = 0
            outRect.right = 0
            // Reserves the 1px gap that onDraw paints; the item at position 0 never gets one.
            if (pos != 0 && videoCommentAdapter.isSectionHeader(pos)) {
                outRect.top = 1
            }
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(canvas, parent, state)

            val firstPadding: Int = DensityUtil.dp2px(context, 16f)
            // A new Paint is created on each draw pass and shared by both rectangles.
            val paint = Paint()

            val childCount = parent.childCount
            for (i in 0 until childCount) {

                val view = parent.getChildAt(i)

                val pos = parent.getChildAdapterPosition(view)

                if (pos == 0) {
                    continue
                }

                // 1px divider above each section header, inset on both sides
                if (videoCommentAdapter.isSectionHeader(pos)) {
                    // A white strip across the full width is painted first, then the second colour
                    // over it with a 16dp inset on each side, so the gap shows white at both ends.
                    paint.color = Color.WHITE

                    canvas.drawRect(
                        view.left.toFloat(),
                        (view.top - 1).toFloat(),
                        view.right.toFloat(),
                        view.top.toFloat(),
                        paint
                    )

                    paint.color = -0x222223
                    canvas.drawRect(
                        (view.left + firstPadding).toFloat(),
                        (view.top - 1).toFloat(),
                        (view.right - firstPadding).toFloat(),
                        view.top.toFloat(),
                        paint
                    )
                }
            }

        }
    }

    private val accountBroadcast = AccountBroadcast()

    init {
        setBackgroundColor(-0xb0b0c)
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        addItemDecoration(itemDecoration)
        adapter = videoCommentAdapter

        // Both callbacks are set here, but they only fire after onAttachedToWindow registers the
        // receiver.
        accountBroadcast.onLogin {
            reloadComments()
        }
        accountBroadcast.onLogout {
            reloadComments()
        }

    }

    /**
     * 刷新评论数据
     *
     * @param isLoadCache 是否读取缓存
     */
    private fun loadComments(page: Int, isLoadCache: Boolean, isFirst: Boolean) {
        // Cached data, when present, is shown at once, with the next key set to page + 1 (cache
        // for page 1 sets the next key to 2). Any exception while reading the cache is ignored,
        // and the network request below is sent in every case.
        if (isLoadCache) {
            //读取缓存数据
            try {
                val request = CommentListRequest(coursesVideoId, page)
                val item = request.readCache()

                if (item != null) {
                    val data = item.data

                    if (data != null) {
                        videoCommentAdapter.refreshItems(videoCommentAdapter.toItems(data.comments), page + 1, true)
                    }
                }
            } catch (ex: Exception) {
            }
        }

        // The network result then replaces or extends whatever the cache step showed.
        val request = CommentListRequest(coursesVideoId	, page)
        request.onSuccess { json, data, baseApi ->
                if (data.isSuccess) {
                    // Only successful responses are stored, so a later cache read returns the last
                    // good page for this video id and page.
                    baseApi.saveToCache(json)

                    val commentList = data.data

                    if (commentList != null) {
                        // A first load replaces the items and a later one appends them, and both
                        // set the next key to page + 1, e.g. loading page 3 sets the key to 4. If
                        // the response succeeds but has no data, neither the list nor the totals
                        // change.
                        if (isFirst) {
                            videoCommentAdapter.refreshItems(videoCommentAdapter.toItems(commentList.comments), page + 1, false)
                        } else {
                            videoCommentAdapter.addItems(videoCommentAdapter.toItems(commentList.comments), page + 1)
                        }
                        notifyData(commentList)
                    }
                } else {
                    ToastUtil.show(data.message)
                    // Puts the adapter into its error state, which is also done on request failure
                    // below.
                    videoCommentAdapter.showLoadError()
                }
            }.onFailure {
                videoCommentAdapter.showLoadError()
                ToastUtil.show(it.message)
            }
            .withView(this)
            .executePost()
    }

    private fun refresh() {
        scrollToPosition(0)
    }

    /**
     * 数据更新
     */
    private fun notifyData(data: CommentListRequest.CommentList) {
        // Kept so likeState can answer from the most recent successful load.
        currentData = data
        onCommentSize?.invoke(data.commentCount)
        onLikeSize?.invoke(data.likeCount)
        onWatchSize?.invoke(data.watchCount)
        onLikeState?.invoke(data.likeStatus == 1)
    }

    /**
     * 评论列表数据
     */
    private var currentData: CommentListRequest.CommentList? = null

    /**
     * 评论总数更新事件
     */
    var onCommentSize: ((size: Int) -> Unit)? = null

    /**
     * 点赞总数更新事件
     */
    var onLikeSize: ((size: Int) -> Unit)? = null

    /**
     * 观看总数更新事件
     */
    var onWatchSize: ((size: Int) -> Unit)? = null

    /**
     * 点赞状态更新事件
     */
    var onLikeState: ((isLike: Boolean) -> Unit)? = null

    /**
     * 显示输入会话框
     */
    fun showInputDialog() {
        // Opens the dialog for a new top-level comment on the current video, as opposed to
        // showWithTarget, which is used when replying.
        videoCommentInputDialog.showForVideo(coursesVideoId)
    }

    /**
     * 刷新评论列表
     */
    fun reloadComments() {
        // Loads page 1 without the cache and replaces the list.
        loadComments(1, false, true)
    }

    /**
     * 删除评论
     */
    private fun deleteComment(commentId: Int) {
        // The progress dialog is dismissed on both success and failure, but the list reloads only
        // when the server reports success.
        loadingProgress.show()

        val request = DeleteVideoCommentRequest(commentId)
        request.onSuccess { json, data, baseApi ->
                loadingProgress.dismiss()
                if (data.isSuccess) {
                    reloadComments()
                } else {
                    ToastUtil.show(data.message)
                }
            }.onFailure {
                loadingProgress.dismiss()
                ToastUtil.show(it.message)
            }
            .executePost()
    }

    /**
     * 是自己的就显示删除的提示框
     */
    private fun showDeleteDialogIfOwn(userId: Int, commentId: Int): Boolean {
        val userInfo = UserManager.getUserInfo()
        // Returns true only when the comment belongs to the logged-in user, which makes the tap
        // handlers skip the reply dialog. Null user info returns false.
        if (userInfo != null && userId == userInfo.id) {
            AlertDialog.Builder(context).setTitle("提示").setMessage("是否删除评论！")
                .setPositiveButton("删除") { _, _ ->
                    deleteComment(commentId)
                }.setNegativeButton("取消", null).show()
            return true
        }
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration follows the window lifecycle, and onDetachedFromWindow unregisters the
        // receiver, so each registration is paired with one unregister.
        accountBroadcast.register(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        accountBroadcast.unregister(context)
    }
}
