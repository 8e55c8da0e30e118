/*
 * Shows one question, identified by the integer extra set in start, with a header view and a list
 * of its answers below it, and handles the actions on that question: answer sorting, writing an
 * answer, inviting, following and a more-options popup. The header loads the QuestionBean, and
 * until that finishes, the actions that need the bean do nothing. Follow state is not redrawn
 * straight after a request. The activity sends follow and count broadcasts, and its own
 * QuestionBroadcast receiver updates the bean and the follow view when the question id matches.
 * The receiver is registered while the window is attached.
 */
package com.talraro.huixue.japan.ui.qa.question.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dongtai.request.UnfollowQuestionRequest
import app.dongtai.request.FollowQuestionRequest
import app.moment.model.QuestionBean
import lib.common.app.core.broadcast.question.follow.QuestionBroadcast
import app.question.morepopup.QuestionMorePopup
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import app.util.ToastUtil
import com.google.android.material.appbar.AppBarLayout
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.qa.answer.list.AnswerListView
import com.talraro.huixue.japan.ui.qa.answer.send.SendAnswerActivity
import com.talraro.huixue.japan.ui.qa.invite.InviteActivity
import kotlinx.android.synthetic.main.qa_question_detail_activity.*

/**
 * 问题详情
 */
class QuestionDetailActivity : StatusBarActivity() {

    companion object Launcher {

        private const val EXTRA_QUESTION_ID = "intent_questionId"

        /**
         * Puts the question id into the intent under EXTRA_QUESTION_ID. The lazy questionId field
         * reads it back, and falls back to 0 when the extra is absent.
         */
        fun start(context: Context, questionId: Int) {
            val intent = Intent(context, QuestionDetailActivity::class.java)
            intent.putExtra(EXTRA_QUESTION_ID, questionId)
            context.startActivity(intent)
        }

    }

    // 问题id
    private val questionId: Int by lazy { intent.getIntExtra(EXTRA_QUESTION_ID, 0) }

    // 回答列表的筛选
    private val answerFilter = arrayOf("最新", "最热")

    private val morePopupWindow: QuestionMorePopup by lazy { QuestionMorePopup(this) }

    // 关注广播
    private val questionBroadcast = QuestionBroadcast().apply {
        // Applies a follow change only when the loaded header bean has the same id, so broadcasts
        // about other questions are ignored. Before the header has loaded, the bean is null and
        // the event is dropped.
        setOnFollowListener { questionId: Int, isFollow: Boolean ->
            val questionBean = questionTopView.questionBean
            if (questionBean != null && questionBean.id() == questionId) {
                questionBean.setFollow(isFollow)
                updateFollowView(questionBean)
            }
        }
        // Works like the follow listener, but sets the follower count, so the count shown follows
        // changes made from any screen that sends this broadcast.
        setOnFollowCountListener { questionId: Int, followCount: Int ->
            val questionBean = questionTopView.questionBean
            if (questionBean != null && questionBean.id() == questionId) {
                questionBean.setFollowCount(followCount)
                updateFollowView(questionBean)
            }
        }
    }

    // Registers the receiver here and unregisters it in onDetachedFromWindow, so follow updates
    // reach this screen only while its window is attached.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        questionBroadcast.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.qa_question_detail_activity)

        // 返回按钮
        btn_back.setOnClickListener { finish() }
        // 更多按钮
        btn_more.setOnClickListener {
            questionTopView.questionBean?.let {
                morePopupWindow.show(it, btn_more)
            }
        }
        // 回答筛选按钮
        btn_answerFilter.setOnClickListener {
            // Flips between the two sort types and sets the label to match. For example, if the
            // list is on newest, a tap sets hottest and "最热", then reloads the list with the new
            // order.
            val isNewest = answerListView.type == AnswerListView.newestType()
            if (isNewest) {
                answerListView.type = AnswerListView.hottestType()
                tv_answerFilter.text = "最热"
            } else {
                answerListView.type = AnswerListView.newestType()
                tv_answerFilter.text = "最新"
            }
            answerListView.refreshData()
        }
        // 写回答
        btn_sendAnswer.setOnClickListener {
            // Writing an answer needs both a login and a loaded bean, because the answer screen is
            // given the question's id and title.
            if (UserManager.isLogin()) {
                questionTopView.questionBean?.let {
                    SendAnswerActivity.start(this, it.id(), it.title())
                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        // 邀请按钮
        btn_invite.setOnClickListener {
            if (UserManager.isLogin()) {
                InviteActivity.start(this, questionId)
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        // 关注按钮
        btn_follow.setOnClickListener {
            if (UserManager.isLogin()) {
                questionTopView.questionBean?.let {
                    toggleFollow(it)
                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        // Fires when the header bean has loaded, and fills the answer count and the follow icon
        // and text from it.
        questionTopView.setOnListener(object : QuestionTopView.QuestionBeanListener {
            override fun onLoaded(bean: QuestionBean) {
                tv_answerNum.text = "${bean.answerCount()}个回答"
                updateFollowView(bean)
            }
        })

        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                // An AppBarLayout offset is 0 when fully expanded and negative while collapsing,
                // so pull-to-refresh works only with the header fully shown.
                swipeRefreshLayout.isEnabled = i >= 0
            }
        })
        // 设置下拉刷新
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary_qa)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // Reloads both the header and the answers. Only the answer list turns the spinner off,
            // through setSwipeRefresh.
            override fun onRefresh() {
                // 更新数据
                questionTopView.refreshData()
                answerListView.refreshData()
            }
        })

        // The question id must be set before loadData, because both views load by that id.
        questionTopView.questionId = questionId
        questionTopView.loadData()

        answerListView.questionId = questionId
        // The list starts on newest, so the first tap on the filter button switches it to hottest.
        answerListView.type = AnswerListView.newestType()
        answerListView.setOnListener(object : AnswerListView.AnswerListListener {
            override fun setSwipeRefresh(isRefreshing: Boolean) {
                swipeRefreshLayout.isRefreshing = isRefreshing
            }
        })
        answerListView.loadData()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        questionBroadcast.unregister(this)
    }


    /**
     * 更新关注状态
     */
    private fun toggleFollow(bean: QuestionBean) {
        // Picks the request from the bean's current follow flag. For example, if the bean is
        // followed with count 5, a successful unfollow broadcasts false and a count of 4.
        if (bean.isFollow()) {
            setLoadingVisible(true)
            // The unfollow and follow calls both hide the loading indicator on every outcome and
            // toast the server or error message on failure.
            UnfollowQuestionRequest(questionId)
                .onSuccess { json, data, baseApi ->
                    setLoadingVisible(false)
                    if (data.isSuccess()) {
                        QuestionBroadcast.sendFollow(this, questionId, false)
                        // Only the count is changed on the bean here. The follow flag itself is
                        // set when this activity's receiver handles the follow broadcast.
                        bean.setFollowCount(bean.followCount() - 1)
                        QuestionBroadcast.sendFollowCount(this, questionId, bean.followCount())
                    } else {
                        ToastUtil.show(data.message())
                    }
                }
                .onFailure {
                    setLoadingVisible(false)
                    ToastUtil.show(it.message)
                }
                .executePost()
        } else {
            setLoadingVisible(true)
            FollowQuestionRequest(questionId)
                .onSuccess { json, data, baseApi ->
                    setLoadingVisible(false)
                    if (data.isSuccess()) {
                        QuestionBroadcast.sendFollow(this, questionId, true)
                        bean.setFollowCount(bean.followCount() + 1)
                        QuestionBroadcast.sendFollowCount(this, questionId, bean.followCount())
                    } else {
                        ToastUtil.show(data.message())
                    }
                }
                .onFailure {
                    setLoadingVisible(false)
                    ToastUtil.show(it.message)
                }
                .executePost()
        }
    }


    /**
     * 更新关注的图标和文字
     */
    private fun updateFollowView(bean: QuestionBean) {
        // Both the icon and the label come from the same isFollow value, so they always agree.
        iv_follow.setImageResource(if (bean.isFollow()) R.drawable.qa_question_detail_bottom_follow_1 else R.drawable.qa_question_detail_bottom_follow_0)
        tv_follow.text = if (bean.isFollow()) "已关注" else "关注"
    }

}
