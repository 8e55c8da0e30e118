/*
 * Shows one answer, chosen by the id in the launching intent, along with its comment list, a
 * comment entry point and a like toggle. answerTopView loads the answer for that id and reports it
 * through onBeanBound, which fills in the question header, the counts, the comments and the like
 * icon. toggleLike posts a like or unlike request and, on success, changes the bean and sends the
 * new state and count through AnswerBroadcast. The listeners attached in init redraw the like icon
 * when a broadcast matches the bound answer's id, and they receive broadcasts only between window
 * attach and detach. Every action that needs an account opens LoginActivity when no user is logged
 * in.
 */
package com.talraro.huixue.japan.ui.qa.answer.detail

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dongtai.request.LikeAnswerRequest
import app.dongtai.request.UnlikeAnswerRequest
import app.moment.model.Moment
import app.network.broadcast.answer.AnswerBroadcast
import app.qa.comment.CommentAdapter
import app.qa.comment.CommentInputDialog
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import kotlinx.android.synthetic.main.qa_answer_detail_activity.*

class AnswerDetailActivity : StatusBarActivity() {

    private val commentInputDialog by lazy { CommentInputDialog(this) }

    // The extra is read lazily on first use, after the intent is set, and an intent without the
    // extra yields 0.
    private val answerId by lazy {
        intent.getIntExtra(ANSWER_ID_KEY, 0)
    }

    private val commentAdapter by lazy {
        // The logged-in author of a comment is offered deletion, and anyone else gets a reply box.
        // If userInfo is null even though isLogin is true, the safe-call skips the block and
        // nothing happens.
        CommentAdapter(object : CommentAdapter.OnCommentListener {
            override fun onCommentClick(commentId: Int, userId: Int, nickName: String) {
                if (UserManager.isLogin()) {
                    UserManager.userInfo?.run {
                        if (userId == id) {
                            //自己评论
                            showDeleteCommentDialog(answerId, commentId)
                        } else {
                            //回复
                            commentInputDialog.showReplyTo(answerId, userId, nickName, commentId)
                        }
                    }
                } else {
                    startActivity(Intent(this@AnswerDetailActivity, LoginActivity::class.java))
                }
            }

            // For a reply, deletion targets replyId, while a new reply is attached to the parent
            // commentId.
            override fun onReplyClick(commentId: Int, userId: Int, nickName: String, replyId: Int) {
                if (UserManager.isLogin()) {
                    UserManager.userInfo?.run {
                        if (userId == id) {
                            //自己评论
                            showDeleteCommentDialog(answerId, replyId)
                        } else {
                            //回复
                            commentInputDialog.showReplyTo(answerId, userId, nickName, commentId)
                        }
                    }

                } else {
                    startActivity(Intent(this@AnswerDetailActivity, LoginActivity::class.java))
                }
            }

        })
    }

    // Created with the activity; its callbacks are set in init and it is registered only while the
    // window is attached.
    private val answerBroadcast = AnswerBroadcast()

    // toggleLike does not redraw the icon itself; the redraw comes from the onLikeStateUpdate and
    // onLikeCountUpdate listeners when a matching broadcast arrives.
    private fun toggleLike(bean: Moment) {

        if (bean.liked) {
            //更改成取消点赞
            setLoadingVisible(true)
            // A liked bean sends this request to remove the like, and an unliked bean sends
            // LikeAnswerRequest to add one.
            UnlikeAnswerRequest(bean.id)
                .onSuccess { _, data, _ ->
                    setLoadingVisible(false)
                    // When the server reports failure, only its message is shown and the bean
                    // keeps its old liked state and count.
                    if (data.isSuccess) {
                        bean.liked = false

                        AnswerBroadcast.sendLikeState(
                            this,
                            bean.id,
                            bean.liked
                        )
                        // The state is broadcast before the count changes; a count of 5 becomes 4
                        // and is then broadcast as 4.
                        bean.likeCount--
                        AnswerBroadcast.sendLikeCount(
                            this,
                            bean.id,
                            bean.likeCount
                        )
                    } else {
                        ToastUtil.show(data.msg)
                    }
                }
                .onFailure {
                    // On a transport failure the loading indicator is hidden and the bean is left
                    // unchanged.
                    setLoadingVisible(false)
                    ToastUtil.show(it.message)
                }
                .executePost()
        } else {
            //更改成点赞
            setLoadingVisible(true)
            LikeAnswerRequest(bean.id)
                .onSuccess { _, data, _ ->
                    setLoadingVisible(false)
                    if (data.isSuccess) {
                        bean.liked = true
                        AnswerBroadcast.sendLikeState(
                            this,
                            bean.id,
                            bean.liked
                        )
                        // A count of 5 becomes 6 here, after the liked state has already been
                        // broadcast as true.
                        bean.likeCount++
                        AnswerBroadcast.sendLikeCount(
                            this,
                            bean.id,
                            bean.likeCount
                        )
                    } else {
                        ToastUtil.show(data.msg)
                    }
                }
                .onFailure {
                    setLoadingVisible(false)
                    ToastUtil.show(it.message)
                }
                .executePost()
        }
    }

    // DeleteCommentListener takes commentId before answerId, the reverse of this method's
    // parameter order.
    private fun showDeleteCommentDialog(answerId: Int, commentId: Int) {
        AlertDialog.Builder(this)
            .setMessage("是否删除评论？")
            .setPositiveButton("删除", DeleteCommentListener(this, commentId, answerId))
            .setNegativeButton("取消", null)
            .create()
            .show()
    }

    // init runs before onCreate. The lambdas touch answerTopView only when a broadcast invokes
    // them, which happens after the layout exists.
    init {
        answerBroadcast.onTopViewBeanRefresh { answerId ->

            if (answerTopView.bean != null && answerTopView.bean!!.id == answerId) {
                answerTopView.refresh()
            }

        }
        // Unlike the other listeners, this one refreshes the top view for any answer id.
        answerBroadcast.onTopViewRefresh { answerId, _ ->
            answerTopView.refresh()
        }

        // The bean is changed in place so that later toggles read the updated liked flag.
        answerBroadcast.onLikeStateUpdate { answerId, like ->
            if (answerTopView.bean != null && answerTopView.bean!!.id == answerId) {
                answerTopView.bean?.liked = like
                refreshLikeState(answerTopView.bean!!)
            }
        }
        answerBroadcast.onLikeCountUpdate { answerId, likeCount ->
            if (answerTopView.bean != null && answerTopView.bean!!.id == answerId) {
                answerTopView.bean?.likeCount = likeCount
                refreshLikeState(answerTopView.bean!!)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        answerBroadcast.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qa_answer_detail_activity)
        btn_back.setOnClickListener { this.finish() }
        // The comment label and the comment button share this handler and reply at answer level to
        // the bound answer's student.
        val commentClickListener = View.OnClickListener {
            if (UserManager.isLogin()) {
                val bean = answerTopView?.bean
                // If no bean has been bound yet, the student id is 0 and showReplyTo opens nothing.
                val studentId = bean?.stuId ?: 0
                commentInputDialog.showReplyTo(answerId, studentId)
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        btn_commentLabel.setOnClickListener(commentClickListener)
        btn_comment.setOnClickListener(commentClickListener)

        // Nothing happens while no bean is bound, because the safe-call skips toggleLike.
        btn_like.setOnClickListener {
            //点赞/取消点赞回答
            if (UserManager.isLogin()) {
                answerTopView.bean?.run {
                    toggleLike(this)
                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        answerTopView.setOnListener(object : AnswerTopView.OnTopViewListener {
            override fun onBeanBound(bean: Moment) {
                questionTopView.questionId = bean.questionId
                tv_commentCount.text = bean.commentCount.toString()
                tv_likeCount.text = bean.likeCount.toString()

                // These broadcasts use the intent's answerId rather than bean.id.
                AnswerBroadcast.sendCommentCount(
                    this@AnswerDetailActivity,
                    answerId,
                    bean.commentCount
                )
                AnswerBroadcast.sendLikeCount(this@AnswerDetailActivity, answerId, bean.likeCount)
                // The comment list is replaced each time a bean is bound.
                commentAdapter.setItems(bean.comments)

                refreshLikeState(bean)
            }
        })
        // The listener is attached first, so a bean bound as a result of this call still reaches
        // onBeanBound.
        answerTopView.setAnswerId(answerId)

        commentListView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        commentListView.adapter = commentAdapter
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        answerBroadcast.unregister(this)
    }

    // liked true shows the like_1 drawable, false shows like_0, and the count text is rewritten
    // from the bean, for example "6".
    private fun refreshLikeState(bean: Moment) {
        iv_like.setImageResource(
            if (bean.liked) R.drawable.qa_answer_detail_bottom_like_1
            else R.drawable.qa_answer_detail_bottom_like_0
        )
        tv_likeCount.text = bean.likeCount.toString()
    }

    companion object Launcher {

        /**
         * Callers open the screen only through this method, so the extra key stays private to this
         * class.
         */
        fun start(context: Context, answerId: Int) {
            val intent = Intent(context, AnswerDetailActivity::class.java)
            intent.putExtra(ANSWER_ID_KEY, answerId)
            context.startActivity(intent)
        }

        private const val ANSWER_ID_KEY = "intent_answerId"

    }

}
