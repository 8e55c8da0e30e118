/*
 * Home screen for circles, with three tabs in one layout: circle previews, circle messages and
 * class notices. showTab shows one tab's content and selects its button. onCreate wires the
 * buttons, opens on the circles tab and starts all three loads. Messages load page by page, using
 * messagePage and the isMessageLoading guard. While the window is attached, CircleBroadcast
 * reloads both previews when a follow changes or a refresh is broadcast.
 */
package com.talraro.huixue.japan.ui.circle.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.request.MessageReadRequest
import app.api.request.MessageListRequest
import app.api.request.NoticeListRequest
import app.circle.model.MessageBean
import app.circle.model.TaskReminder
import app.message.adapter.MessageListAdapter
import app.network.circle.CircleBroadcast
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.MyRecyclerView
import com.talraro.huixue.japan.ui.circle.all.CircleAllActivity
import com.talraro.huixue.japan.ui.circle.classes.details.ClassDetailsActivity
import com.talraro.huixue.japan.ui.circle.main.circle.item.circle.follow.FollowCircleListActivity
import com.talraro.huixue.japan.ui.circle.main.circle.item.circle.my.MyCircleListActivity
import com.talraro.huixue.japan.ui.circle.my.MyCircleActivity
import com.talraro.huixue.japan.ui.circle.posts.details.PostsDetailsActivity
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.FollowCircleListView
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.MyCircleListView
import ui.notice.adapter.NoticeAdapter

/**
 * 圈子首页：我的圈子、关注的圈子（各显示前几个）、全部圈子入口；圈子消息；班级通知
 */
class CircleMainActivity : StatusBarActivity() {

    companion object {
        /**
         * Each preview list shows at most this many circles; the More buttons open the full lists.
         */
        private const val previewSize = 4

        fun start(context: Context) {
            context.startActivity(Intent(context, CircleMainActivity::class.java))
        }
    }

    private val noticeAdapter = NoticeAdapter(object : NoticeAdapter.ItemClickListener {
        override fun onItemClick(bean: TaskReminder) {
            // The mark-read request is sent only for an unread notice, and the class screen opens
            // at once without waiting for it.
            if (bean.status != TaskReminder.status_read) markRead(bean)
            ClassDetailsActivity.start(this@CircleMainActivity, bean.classId, bean.ringId, bean.className)
        }
    })

    /**
     * The last page that loaded successfully; it is 0 before the first load.
     */
    private var messagePage = 0
    /**
     * Set before each message request and cleared in both callbacks, so only one page request runs
     * at a time.
     */
    private var isMessageLoading = false

    private val messageAdapter = MessageListAdapter(object : MessageListAdapter.MessageListener {
        // Asks for the page after the last good one; after page 2 it asks for 3. It is ignored
        // while a load is running.
        override fun onLoadMore() = loadMessages(messagePage + 1)

        override fun onMessageClick(messageBean: MessageBean) {
            // The post opens only once the server accepts the read; otherwise the message is shown
            // and the user stays here.
            MessageReadRequest(messageBean.id).onSuccess { _, data, _ ->
                if (data.isSuccess) PostsDetailsActivity.start(this@CircleMainActivity, messageBean.dongtaiId)
                else ToastUtil.show(data.message)
            }.onFailure { ToastUtil.show(it.message) }.withActivity(this@CircleMainActivity).executePost()
        }
    })

    private val circleBroadcast = CircleBroadcast().apply {
        setOnFollowChanged { _, _ -> loadCircles() }
        setOnRefresh { loadCircles() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach and unregistering on detach keeps the two calls paired for the
        // window's lifetime.
        circleBroadcast.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        circleBroadcast.unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_main_activity)
        setDarkStatusBar(true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_tabCircle).setOnClickListener { showTab(R.id.ll_circle) }
        findViewById<TextView>(R.id.btn_tabMessage).setOnClickListener { showTab(R.id.messageRecyclerView) }
        findViewById<TextView>(R.id.btn_tabNotice).setOnClickListener { showTab(R.id.noticeRecyclerView) }

        findViewById<View>(R.id.btn_myCircleMore).setOnClickListener {
            startActivity(Intent(this, MyCircleListActivity::class.java))
        }
        findViewById<View>(R.id.btn_followCircleMore).setOnClickListener {
            startActivity(Intent(this, FollowCircleListActivity::class.java))
        }
        findViewById<View>(R.id.btn_searchCircle).setOnClickListener {
            startActivity(Intent(this, MyCircleActivity::class.java))
        }
        findViewById<View>(R.id.btn_allCircle).setOnClickListener { CircleAllActivity.startWithTabDefault(this) }
        findViewById<MyCircleListView>(R.id.myCircleListView).setMaxSize(previewSize)
        findViewById<FollowCircleListView>(R.id.followCircleListView).setMaxSize(previewSize)

        findViewById<MyRecyclerView>(R.id.noticeRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.noticeRecyclerView).adapter = noticeAdapter

        findViewById<MyRecyclerView>(R.id.messageRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.messageRecyclerView).adapter = messageAdapter

        showTab(R.id.ll_circle)
        loadCircles()
        // The first load asks for page 1, which replaces the list.
        loadMessages(1)
        loadNotices()
    }

    private fun showTab(page: Int) {
        // Maps each content view id to its tab button id; page must be one of the content ids.
        val tabs = mapOf(R.id.ll_circle to R.id.btn_tabCircle, R.id.messageRecyclerView to R.id.btn_tabMessage,
            R.id.noticeRecyclerView to R.id.btn_tabNotice)
        for ((content, tab) in tabs) {
            // Exactly one content view is visible. An id that is not in the map hides all three
            // and selects no tab.
            findViewById<View>(content).visibility = if (content == page) View.VISIBLE else View.GONE
            findViewById<TextView>(tab).isSelected = content == page
        }
    }

    private fun loadCircles() {
        findViewById<MyCircleListView>(R.id.myCircleListView).refresh()
        findViewById<FollowCircleListView>(R.id.followCircleListView).refresh()
    }

    /** Page 1 replaces the list, a later page is appended; an empty page ends the list. */
    private fun loadMessages(page: Int) {
        // Drops the call while a request is pending, for example repeated load-more calls during
        // one scroll.
        if (isMessageLoading) return
        isMessageLoading = true
        MessageListRequest(page).onSuccess { _, data, _ ->
            isMessageLoading = false
            if (data.isSuccess) {
                // messagePage moves only on success, so a page that fails is asked for again with
                // the same number on the next load-more.
                messagePage = page
                messageAdapter.submitMessages(data.data.orEmpty(), page == 1)
            } else {
                // On an error the adapter shows its error state and the list keeps what it already
                // had.
                messageAdapter.showError()
                ToastUtil.show(data.message)
            }
        }.onFailure {
            isMessageLoading = false
            messageAdapter.showError()
            ToastUtil.show(it.message)
        }.withActivity(this).executePost()
    }

    private fun loadNotices() {
        // Only page 1 of the notices is requested; a null list leaves the adapter unchanged.
        NoticeListRequest(1).onSuccess { _, data, _ ->
            if (data.isSuccess) {
                data.data?.let { noticeAdapter.updateItems(it, true) }
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure { ToastUtil.show(it.message) }.withActivity(this).executePost()
    }

    private fun markRead(bean: TaskReminder) {
        MessageReadRequest(bean.messageId).onSuccess { _, data, _ ->
            if (data.isSuccess) {
                // The status is changed locally only after the server confirms, so a later tap on
                // the same notice sends no second request.
                bean.status = TaskReminder.status_read
                noticeAdapter.notifyDataChanged()
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure { ToastUtil.show(it.message) }.withActivity(this).executePost()
    }
}
