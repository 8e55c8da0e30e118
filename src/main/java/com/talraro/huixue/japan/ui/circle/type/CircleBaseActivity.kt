/*
 * Shows one circle's home: its post list, a description dialog, the credit ranking, a join or
 * leave button and, for teacher circles, a teacher page that can replace the list. The circle id,
 * name and type come from the start intent. The CircleBean from CircleRequest (cache first, then
 * network) fills circle, which decides whether the join button joins or leaves and whether members
 * may post. Join state changes reach the screen only through CircleBroadcast, including the one
 * sent by leaveCircle here.
 */
package com.talraro.huixue.japan.ui.circle.type

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.request.CircleRequest
import app.api.request.LeaveCircleRequest
import app.circle.dialog.CircleDescDialog
import app.circle.join.CircleJoinDialog
import app.circle.model.CircleBean
import app.circle.model.CirclePost
import app.circle.posts.PostListPresenter
import app.circle.teacher.detail.TeacherDetailFragment
import app.network.circle.CircleBroadcast
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity
import com.talraro.huixue.japan.ui.circle.posts.list.PostsListView
import com.talraro.huixue.japan.ui.circle.posts.send.SendPostActivity
import com.talraro.huixue.japan.ui.credit.RankActivity

/**
 * 圈子主页：圈子的动态、简介、学分排行，加入与退出；名师圈子另有老师主页 [TeacherDetailFragment]
 */
class CircleBaseActivity : StatusBarActivity() {

    companion object {
        private const val circleIdKey = "intent_circleId"
        private const val nameKey = "intent_name"
        private const val typeKey = "intent_type"

        /**
         * @param type 圈子类型 [CircleBean.kinds]
         */
        fun start(context: Context, circleId: Int, name: String, type: Int) {
            val intent = Intent(context, CircleBaseActivity::class.java)
            intent.putExtra(circleIdKey, circleId)
            intent.putExtra(nameKey, name)
            intent.putExtra(typeKey, type)
            context.startActivity(intent)
        }
    }

    /**
     * 0 when the intent carries no id.
     */
    private val circleId by lazy { intent.getIntExtra(circleIdKey, 0) }
    /**
     * Null until a cached or loaded CircleBean is bound; until then the join button joins and the
     * post button keeps its layout visibility.
     */
    private var circle: CircleBean? = null
    private val joinDialog by lazy { CircleJoinDialog(this) }

    /**
     * Only changes for this circle are applied: the stored bean is updated and the buttons
     * rebound. leaveCircle therefore never touches them itself.
     */
    private val circleBroadcast = CircleBroadcast().apply {
        setOnFollowChanged { id, isJoined ->
            if (id == circleId) {
                circle?.isJoined = isJoined
                bindJoinButton()
            }
        }
    }

    /**
     * Window attach and detach bracket the broadcast registration.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        circleBroadcast.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        circleBroadcast.unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_base_activity)
        setDarkStatusBar(true)
        // The intent's name is shown at once; bindCircle replaces it with the loaded name.
        findViewById<TitleBarView>(R.id.titleBarView).title = intent.getStringExtra(nameKey) ?: ""

        findViewById<TextView>(R.id.btn_desc).setOnClickListener {
            CircleDescDialog(this).showMessage(circle?.desc ?: "")
        }
        findViewById<TextView>(R.id.btn_rank).setOnClickListener {
            RankActivity.launch(this, circleId)
        }
        findViewById<TextView>(R.id.btn_join).setOnClickListener {
            // Until circle loads, isJoined == true is false, so a tap always tries to join.
            if (circle?.isJoined == true) leaveCircle() else joinDialog.joinCircle(circleId)
        }
        findViewById<TextView>(R.id.btn_send).setOnClickListener { SendPostActivity.start(this, circleId) }

        val postsListView = findViewById<PostsListView>(R.id.postsListView)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { postsListView.refresh() }
        // Presenter and config are set before loadData, which reads the config in applyConfig;
        // here both pull refresh and the load-more footer are enabled.
        postsListView.setBaseDataSource(PostListPresenter().also { it.circleId = circleId })
        postsListView.config.setPullRefreshEnabled(true)
        postsListView.config.setLoadMoreEnabled(true)
        postsListView.setOnListener(object : PostsListView.PostsListListener {
            override fun setSwipeRefresh(refreshing: Boolean) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = refreshing
            }

            override fun onPostClick(postsBean: CirclePost) {
                PostsDetailsActivity.start(this@CircleBaseActivity, postsBean.postId)
            }
        })
        postsListView.loadData()
        if (intent.getIntExtra(typeKey, 0) == CircleBean.kinds.teacher) {
            // After a recreation the fragment manager restores the fragment, so adding it only on
            // a fresh start avoids a second copy.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_teacherDetail, TeacherDetailFragment.newInstance(circleId)).commit()
            }
            findViewById<TextView>(R.id.btn_teacherDetail).apply {
                visibility = View.VISIBLE
                // Each tap flips the current selected state, switching between teacher page and
                // post list.
                setOnClickListener { showTeacherDetail(!isSelected) }
            }
        }
        loadCircle()
    }

    private fun showTeacherDetail(show: Boolean) {
        findViewById<TextView>(R.id.btn_teacherDetail).isSelected = show
        findViewById<View>(R.id.fl_teacherDetail).visibility = if (show) View.VISIBLE else View.GONE
        // The teacher page and the post list are never visible at the same time.
        findViewById<View>(R.id.swipeRefreshLayout).visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun loadCircle() {
        val request = CircleRequest(circleId)
        try {
            // Cached data is shown first; a failure reading it is printed and ignored, so the
            // network request still runs.
            request.readCache()?.data?.let { bindCircle(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        request.onSuccess { json, data, baseApi ->
            if (data.isSuccess) {
                // Only successful responses are cached, as raw json, for the next readCache.
                baseApi.saveToCache(json)
                data.data?.let { bindCircle(it) }
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure { ToastUtil.show(it.message) }.withActivity(this).executePost()
    }

    private fun bindCircle(bean: CircleBean) {
        circle = bean
        findViewById<TitleBarView>(R.id.titleBarView).title = bean.name
        bindJoinButton()
    }

    /** Members may post; the join button joins or leaves. */
    private fun bindJoinButton() {
        findViewById<TextView>(R.id.btn_send).visibility = if (circle?.isJoined == true) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.btn_join).setText(if (circle?.isJoined == true) R.string.circle_leave else R.string.circle_join)
    }

    private fun leaveCircle() {
        setLoadingVisible(true)
        LeaveCircleRequest(circleId).onSuccess { _, data, _ ->
            setLoadingVisible(false)
            if (data.isSuccess) {
                // No local change is made here: the broadcast reaches circleBroadcast above, which
                // updates circle and the buttons.
                CircleBroadcast.notifyJoined(this, circleId, false)
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }
}
