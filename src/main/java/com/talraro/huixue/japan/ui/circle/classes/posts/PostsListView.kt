/*
 * Pages answers through one of two requests, chosen by config.isSignInOnly, and both go through
 * loadPage. Page 1 replaces the rows, with the task details row first when classTaskId is set, and
 * later pages append. Likes, comments and deletions go through send, which on success lets a
 * lambda change the AnswerBean in place and then redraws. The task details view is a single
 * instance, moved into whichever holder shows its row. The owner learns of loading and
 * swipe-refresh state through setOnListener, and must forward activity results so that a newly
 * sent answer triggers a refresh.
 */
package com.talraro.huixue.japan.ui.circle.classes.posts

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.BaseData
import app.data.request.MyAnswerListRequest
import app.data.request.AnswerPageRequest
import app.data.request.DeleteCommentRequest
import app.data.request.CommentSubmitRequest
import app.data.request.StudentRequest
import app.data.request.LikeAnswerRequest
import app.data.request.UnlikeAnswerRequest
import app.data.request.bean.AnswerBean
import app.data.request.bean.CommentBean
import app.imageloader.ImageLoader
import app.net.RequestBuilder
import app.urls.AppUrls
import app.user.UserManager
import app.util.ToastUtil
import com.google.android.flexbox.FlexboxLayout
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView
import com.talraro.huixue.japan.ui.circle.classes.answer.send.SendAnswerActivity
import com.talraro.huixue.japan.ui.circle.classes.question.details.QuestionDetailsActivity
import com.talraro.huixue.japan.ui.circle.classes.question.details.QuestionDetailsView
import com.talraro.huixue.japan.ui.circle.posts.list.showPictures

/**
 * Answers to class tasks (check-ins): the user's own in a class by type and month
 * ([PostsListConfig.isSignInOnly], a tap opens the answer's task), or one task's answers below
 * [exerciseDetailsItem]. An answer can be liked and commented on; a tap on a comment replies to
 * it, or deletes one's own.
 */
class PostsListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs), MyRecyclerView.Listener {

    interface OnListener {
        fun onLoadingChanged(isLoading: Boolean)
        fun setSwipeRefresh(isRefreshing: Boolean)
    }

    val config = PostsListConfig()
    /**
     * One view for the list's whole lifetime. The details row's holder adopts it, so its loaded
     * state outlives rebinding.
     */
    val exerciseDetailsItem = QuestionDetailsView(context)
    private var listener: OnListener? = null
    /**
     * The last page that loaded successfully; the next load-more asks for page + 1.
     */
    private var page = 1
    /**
     * Guards only load-more against overlapping page requests.
     */
    private var loading = false
    private val answers = AnswersAdapter()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = answers
    }

    fun setOnListener(listener: OnListener) {
        this.listener = listener
    }

    /** The first load, under the loading indicator. */
    fun load() {
        listener?.onLoadingChanged(true)
        refresh()
    }

    /** Loads the task (if any) and the first page again. */
    fun refresh() {
        // A classTaskId of 0 means the user's own check-ins with no task above them, so the
        // details view is not loaded.
        if (config.classTaskId != 0) exerciseDetailsItem.load()
        loadPage(1)
    }

    /** An answer sent from the task above the list shows in it. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Called with results forwarded from the host activity. The answer screen returns
        // RESULT_OK once its answer is sent.
        if (requestCode == SendAnswerActivity.requestCode && resultCode == Activity.RESULT_OK) refresh()
    }

    override fun onLoadMore() {
        if (!loading) loadPage(page + 1)
    }

    private fun loadPage(page: Int) {
        loading = true
        // The footer follows config's needLoadMore on every page request.
        answers.showFooter = config.isNeedLoadMore
        // Both request types yield the same answer list, so the rest of loadPage does not care
        // which one was sent.
        val request: RequestBuilder<BaseData<List<AnswerBean>>> =
            if (config.isSignInOnly) MyAnswerListRequest(config.classId, page, config.type, config.year, config.month)
            else AnswerPageRequest(config.classTaskId, config.answerId, page)
        request.onSuccess { _, data, _ ->
            loaded()
            if (data.isSuccess) {
                this.page = page
                val rows = data.data.orEmpty().map { AnswerRow(it) }
                // Example: with a task and 10 answers, page 1 holds 11 items, with the details row
                // at position 0. Later pages add answers only.
                if (page == 1) answers.setItems((if (config.classTaskId != 0) listOf(DetailsRow) else emptyList()) + rows)
                else answers.addItems(rows)
                answers.notifyDataChanged()
            } else {
                ToastUtil.show(data.message)
                answers.showError()
            }
        }.onFailure {
            loaded()
            ToastUtil.show(it.message)
            answers.showError()
        }.withView(this).executePost()
    }

    /**
     * Every page reply ends both the loading indicator and the swipe refresh, whether it succeeded
     * or not.
     */
    private fun loaded() {
        loading = false
        listener?.onLoadingChanged(false)
        listener?.setSwipeRefresh(false)
    }

    /** Sends a like, comment or deletion; on success [done] changes the answer, which is shown again. */
    private fun <T : BaseData<*>> send(request: RequestBuilder<T>, done: (T) -> Unit) {
        // Unlike page loads, send does not set loading, so a like can run during a page load.
        listener?.onLoadingChanged(true)
        request.onSuccess { _, data, _ ->
            listener?.onLoadingChanged(false)
            if (data.isSuccess) {
                done(data)
                // Redraws all rows, since done changed a bean that the rows hold.
                answers.notifyDataChanged()
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            listener?.onLoadingChanged(false)
            ToastUtil.show(it.message)
        }.withView(this).executePost()
    }

    private fun like(answer: AnswerBean) {
        // The request is chosen from the state shown, and the bean changes only after the server
        // agrees, so a failed call leaves the mark and the count as they were.
        val request = if (answer.isLike) UnlikeAnswerRequest(answer.id) else LikeAnswerRequest(answer.id)
        send(request) {
            answer.isLike = !answer.isLike
            // Example: likeNum 3, not liked, becomes 4 and liked. A second tap sends an unlike and
            // brings it back to 3.
            answer.likeNum += if (answer.isLike) 1 else -1
        }
    }

    /** Comments on the answer, or replies to one of its comments. */
    private fun comment(answer: AnswerBean, to: CommentBean?) {
        val input = EditText(context)
        // A reply's hint names the author of the comment being answered.
        input.hint = if (to == null) context.getString(R.string.circle_posts_comment_input_hint)
        else context.getString(R.string.circle_posts_comment_reply_input_hint, to.name)
        AlertDialog.Builder(context).setView(input).setNegativeButton(R.string.circle_cancel, null)
            .setPositiveButton(R.string.circle_posts_send) { _, _ ->
                val text = input.text.toString().trim()
                // The dialog still closes; only the send is skipped.
                if (text.isEmpty()) {
                    ToastUtil.show(context.getString(R.string.class_comment_empty))
                    return@setPositiveButton
                }
                // When no user or role is stored, the comment goes as a student.
                val identity = UserManager.getUserInfo()?.role ?: StudentRequest.student
                // A null to makes the first argument true and leaves the reply fields null. The
                // reply's data replaces the answer's whole comment list.
                send(CommentSubmitRequest(to == null, answer.id, identity, to?.userId, to?.identity, text, null, 0)) {
                    answer.comments = it.data.orEmpty()
                }
            }.show()
    }

    private fun delete(answer: AnswerBean, comment: CommentBean) {
        // Asks first, and the comment is removed from the local list only after the server
        // confirms.
        AlertDialog.Builder(context).setMessage(R.string.class_comment_delete).setNegativeButton(R.string.circle_cancel, null)
            .setPositiveButton(R.string.circle_ok) { _, _ ->
                send(DeleteCommentRequest(comment.id)) { answer.comments = answer.comments - comment }
            }.show()
    }

    /**
     * A single marker object, so there is at most one details row; loadPage places it at position
     * 0.
     */
    private object DetailsRow : MyRecyclerView.Item()

    private class AnswerRow(val answer: AnswerBean) : MyRecyclerView.Item()

    private inner class AnswersAdapter : MyRecyclerView.LoadMoreFooter(this) {
        override val layout_empty = R.layout.classes_posts_list_item_empty

        override fun getItemLayout(item: MyRecyclerView.Item) =
            if (item is DetailsRow) R.layout.classes_posts_list_item_details else R.layout.classes_posts_list_item

        override fun createViewHolder(view: View, layout: Int): MyRecyclerView.ViewHolder = when (layout) {
            R.layout.classes_posts_list_item -> AnswerHolder(view)
            // The details holder takes exerciseDetailsItem out of any earlier parent first,
            // because a view can have only one parent.
            R.layout.classes_posts_list_item_details -> {
                (exerciseDetailsItem.parent as? ViewGroup)?.removeView(exerciseDetailsItem)
                (view as ViewGroup).addView(exerciseDetailsItem)
                // The details row needs no binding, since the view it adopted shows itself.
                MyRecyclerView.ViewHolder(view)
            }
            else -> MyRecyclerView.ViewHolder(view)
        }
    }

    private inner class AnswerHolder(view: View) : MyRecyclerView.ViewHolder(view) {
        private val head = view.findViewById<ImageView>(R.id.iv_head)
        private val name = view.findViewById<TextView>(R.id.tv_name)
        private val time = view.findViewById<TextView>(R.id.tv_time)
        private val task = view.findViewById<TextView>(R.id.tv_task)
        private val content = view.findViewById<TextView>(R.id.tv_content)
        private val pictures = view.findViewById<FlexboxLayout>(R.id.ll_pictures)
        private val like = view.findViewById<TextView>(R.id.btn_like)
        private val commentButton = view.findViewById<TextView>(R.id.btn_comment)
        private val comments = view.findViewById<LinearLayout>(R.id.ll_comments)

        override fun bind(context: Context, position: Int) {
            // Positions map into answers.items. Only AnswerRow items get this holder, because the
            // details row has its own layout.
            val answer = (answers.items[position] as AnswerRow).answer
            ImageLoader.loadFromView(itemView, AppUrls.toImageUrl(answer.headUrl), head, R.drawable.user_head_default)
            name.text = answer.name
            time.text = answer.createTime
            task.text = context.getString(R.string.class_answer_task, answer.taskType, answer.theme)
            content.text = answer.answerText
            // For an answer with pictures and no text, only the empty text view is hidden.
            content.visibility = if (answer.answerText.isEmpty()) View.GONE else View.VISIBLE
            pictures.showPictures(answer.files)
            like.text = context.getString(R.string.circle_post_like, answer.likeNum)
            like.isSelected = answer.isLike
            like.setOnClickListener { like(answer) }
            commentButton.setOnClickListener { comment(answer, null) }
            comments.removeAllViews()
            // Null when no user is stored, so no comment matches and every tap opens a reply.
            val me = UserManager.getUserInfo()?.id
            answer.comments.forEach { c ->
                val line = TextView(context)
                // A toUserId of 0 marks a top-level comment; any other value makes it a reply that
                // names toName.
                line.text = if (c.toUserId == 0) context.getString(R.string.class_comment_line, c.name, c.content)
                else context.getString(R.string.class_reply_line, c.name, c.toName, c.content)
                // The user's own comment is offered for deletion; anyone else's is offered for a
                // reply.
                line.setOnClickListener { if (c.userId == me) delete(answer, c) else comment(answer, c) }
                comments.addView(line)
            }
            itemView.setOnClickListener {
                // Only in the check-in list does a tap open the task, passing the answer's id;
                // this needs the context to be an Activity. In a task's list the tap does nothing.
                if (config.isSignInOnly) QuestionDetailsActivity.start(context as Activity, answer.taskId, answer.id)
            }
        }
    }
}
