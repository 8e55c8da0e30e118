package com.talraro.huixue.japan.ui.circle.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.request.MessageDetailRequest
import app.api.request.NoticeListRequest
import app.circle.model.TaskReminder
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
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.FollowCircleListView
import com.talraro.huixue.japan.ui.circle.type.teacher.detail.MyCircleListView
import ui.notice.adapter.NoticeAdapter

/**
 * 圈子首页：我的圈子、关注的圈子（各显示前几个）、全部圈子入口；班级通知
 */
class CircleMainActivity : StatusBarActivity() {

    companion object {
        private const val previewSize = 4

        fun start(context: Context) {
            context.startActivity(Intent(context, CircleMainActivity::class.java))
        }
    }

    private val noticeAdapter = NoticeAdapter(object : NoticeAdapter.ItemClickListener {
        override fun onItemClick(bean: TaskReminder) {
            if (bean.status != TaskReminder.status_read) markRead(bean)
            ClassDetailsActivity.start(this@CircleMainActivity, bean.classId, bean.ringId, bean.className)
        }
    })

    private val circleBroadcast = CircleBroadcast().apply {
        setOnFollowChanged { _, _ -> loadCircles() }
        setOnRefresh { loadCircles() }
    }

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
        setContentView(R.layout.circle_main_activity)
        setDarkStatusBar(true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_tabCircle).setOnClickListener { showTab(false) }
        findViewById<TextView>(R.id.btn_tabNotice).setOnClickListener { showTab(true) }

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

        showTab(false)
        loadCircles()
        loadNotices()
    }

    private fun showTab(notice: Boolean) {
        findViewById<View>(R.id.ll_circle).visibility = if (notice) View.GONE else View.VISIBLE
        findViewById<View>(R.id.noticeRecyclerView).visibility = if (notice) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.btn_tabCircle).isSelected = !notice
        findViewById<TextView>(R.id.btn_tabNotice).isSelected = notice
    }

    private fun loadCircles() {
        findViewById<MyCircleListView>(R.id.myCircleListView).refresh()
        findViewById<FollowCircleListView>(R.id.followCircleListView).refresh()
    }

    private fun loadNotices() {
        NoticeListRequest(1).onSuccess { _, data, _ ->
            if (data.isSuccess) {
                data.data?.let { noticeAdapter.updateItems(it, true) }
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure { ToastUtil.show(it.message) }.withActivity(this).executePost()
    }

    private fun markRead(bean: TaskReminder) {
        MessageDetailRequest(bean.messageId).onSuccess { _, data, _ ->
            if (data.isSuccess) {
                bean.status = TaskReminder.status_read
                noticeAdapter.notifyDataChanged()
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure { ToastUtil.show(it.message) }.withActivity(this).executePost()
    }
}
