/*
 * Shows a selectable list of trial courses and lets a signed-in user apply for the selected one.
 * loadCourseList requests the list over the network and also shows any cached copy at once.
 * updateCourseList narrows the list to applied courses once an application exists. Selecting a row
 * through the adapter callback swaps the header and detail images, and the submit button sends the
 * trial application, then reloads the list. Login and logout broadcasts also trigger a reload
 * while the window is attached.
 */
package com.talraro.huixue.japan.ui.free.course

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.client.core.base.api.lesson.ApplyTrialApi
import app.client.core.base.api.lesson.CourseListApi
import app.fileutil.DensityUtil
import app.imageloader.ImageLoader
import app.util.ToastUtil
import app.ui.statusbar.StatusBarActivity
import app.user.UserManager
import app.teacher.qrcode.QrCodeDialog
import app.client.core.base.page.course.apply.ApplySuccessDialog
import app.course.list.CourseListAdapter
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.broadcast.AccountBroadcast
import com.talraro.huixue.japan.ui.account.login.LoginActivity
import com.talraro.huixue.japan.ui.main.MainActivity
import kotlinx.android.synthetic.main.free_course_activity.*

class FreeCourseActivity : StatusBarActivity() {

    // Created lazily, so the dialog is only built the first time an application succeeds.
    private val applySuccessDialog by lazy { ApplySuccessDialog(this) }
    // The adapter reports the chosen row through onSelectItem, and the click handlers below read
    // it back with getSelectedItem, so both depend on its selection state.
    private val courseListAdapter =
        CourseListAdapter(onSelectItem = { item ->
            showCourseItem(item)
        })
    private val qrCodeDialog by lazy {
        QrCodeDialog(this)
    }

    // Draws 1 px grey dividers inset 16 dp from each side: getItemOffsets reserves the space and
    // onDraw paints into it.
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemPosition = parent.getChildAdapterPosition(view)
            outRect.apply {
                top = 1
                bottom = 1
                left = 0
                right = 0
            }
            // Only adapter position 0 keeps its top pixel. A three-item list therefore gets one
            // line above the first row and one below each row, with no doubled line between rows.
            if ((itemPosition != 0)) {
                outRect.top = 0
            }
        }

        override fun onDraw(
            c: Canvas,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.onDraw(c, parent, state)
            val padding = DensityUtil.dp2px(this@FreeCourseActivity, 16f)
            val paint = Paint().apply {
                color = 0xFFDDDDDD.toInt()
            }
            val count = parent.childCount
            for (index in 0 until count) {
                val child = parent.getChildAt(index)
                // The line above the first row is drawn in the top pixel that is reserved only for
                // position 0.
                if (parent.getChildAdapterPosition(child) == 0) {
                    c.drawRect(
                        (child.left + padding).toFloat(),
                        (child.top - 1).toFloat(),
                        (child.right - padding).toFloat(),
                        (child.top).toFloat(), paint
                    )
                }
                c.drawRect(
                    (child.left + padding).toFloat(),
                    (child.bottom).toFloat(),
                    (child.right - padding).toFloat(),
                    (child.bottom + 1).toFloat(), paint
                )
            }

        }

    }

    // Both login and logout reload the list, because the applied state shown follows the current
    // account.
    private val accountBroadcast = AccountBroadcast().apply {
        setOnLoginListener {
            loadCourseList()
        }
        setOnLogoutListener {
            loadCourseList()
        }
    }

    // Registration here is paired with unregistration in onDetachedFromWindow, so the receiver is
    // registered only while the window is attached.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        accountBroadcast.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.free_course_activity)
        setDarkStatusBar(true)

        titleBarView.initStyle()
        titleBarView.setLeftButtonImage(R.drawable.btn_back_circle)

        rv_courseList.addItemDecoration(itemDecoration)
        rv_courseList.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        rv_courseList.adapter = courseListAdapter

        loadCourseList()

        // The header image leads to the main screen only when the selected course has been applied
        // for; otherwise the tap does nothing.
        iv_imageTop.setOnClickListener {
            val courseItem = courseListAdapter.getSelectedItem()
            if (courseItem != null && courseItem.isApplied) {
                startActivity(MainActivity.newIntent(this))
            }
        }

        iv_image1.setOnClickListener {
            courseListAdapter.getSelectedItem()?.let { courseItem ->
                qrCodeDialog.showQrCode(courseItem.qrCodeUrl)
            }
        }

        btn_submit.setOnClickListener {
            // With nothing selected, the tap is ignored.
            val courseItem = courseListAdapter.getSelectedItem() ?: return@setOnClickListener
            // 没有登录去登录
            if (!UserManager.isLogin) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }

            // 有登录去申请
            setLoadingVisible(true)
            ApplyTrialApi(courseItem.id)
                .onSuccess { s, applyTrialResponse, baseApi ->
                    setLoadingVisible(false)
                    // Status 0 sends the user to log in again, 1 shows the success dialog and 2
                    // reports an existing application. Any other value shows nothing, but the list
                    // is still reloaded below.
                    when (applyTrialResponse.status) {
                        0 -> {
                            startActivity(Intent(this, LoginActivity::class.java))
                        }
                        1 -> showApplySuccessDialog()
                        2 -> {
                            ToastUtil.show("已经申请体验课程")
                        }
                    }
                    // Reloading lets updateCourseList hide the button and narrow the list once the
                    // server marks the course as applied.
                    loadCourseList()
                }
                .onFailure { throwable ->
                    setLoadingVisible(false)
                    ToastUtil.show(throwable.message)
                }
                .withActivity(this)
                .executePost()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        accountBroadcast.unregister(this)
    }

    private fun showApplySuccessDialog() {
        applySuccessDialog.show()
    }

    // The list is changed in place. For example, A, B and C with only B applied becomes just B,
    // the submit button and bottom bar are hidden, and the title shows B's title. An empty list
    // leaves the title blank.
    private fun updateCourseList(courseList: ArrayList<CourseListApi.CourseItem>) {
        // 如果有用户报名成功，则显示用户报名成功的单个课程
        val isApplied = courseList.any { it.isApplied }
        if (isApplied) {
            courseList.removeAll { !it.isApplied }
        }
        if (isApplied) {
            btn_submit.visibility = View.GONE
            v_bottom.visibility = View.GONE
        } else {
            btn_submit.visibility = View.VISIBLE
            v_bottom.visibility = View.VISIBLE
        }
        val title = courseList.getOrNull(0)?.title ?: ""
        tv_selectTitle.text = title
        courseListAdapter.updateData(courseList, isApplied)
    }

    private fun loadCourseList() {
        // 显示缓存的课程列表
        val courseListApi = CourseListApi()
        courseListApi.onSuccess { json, courseListResponse, baseApi ->
            setLoadingVisible(false)
            if (courseListResponse.isSuccess) {
                // Only a successful response is written to the cache, so a later readCache returns
                // the last good list.
                baseApi.saveToCache(json)
                courseListResponse.data?.let { courseList ->
                    updateCourseList(courseList)
                }
            } else {
                ToastUtil.show(courseListResponse.message)
            }
        }
            .onFailure { throwable ->
                setLoadingVisible(false)
                ToastUtil.show(throwable.message)
            }.withActivity(this).executeGet()
        // The request is started before the cache is read. A cached list therefore appears at once
        // and the loading indicator is skipped. Without usable cached data, the indicator stays on
        // until one of the callbacks above hides it.
        try {
            val localCourseListResponse = courseListApi.readCache()
            if (localCourseListResponse != null) {
                localCourseListResponse.data?.let {
                    updateCourseList(it)
                    return
                }
            }
            setLoadingVisible(true)
        } catch (e: Exception) {

        }
    }

    private fun showCourseItem(item: CourseListApi.CourseItem) {
        ImageLoader.loadFromFragmentActivity(this, item.topImageUrl, iv_imageTop)
        // An empty secondary image URL hides that view, so its QR code tap cannot be reached for
        // this course.
        if (item.image1Url.isEmpty()) {
            iv_image1.visibility = View.GONE
        } else {
            iv_image1.visibility = View.VISIBLE
            ImageLoader.loadFromFragmentActivity(this, item.image1Url, iv_image1)
        }
        ImageLoader.loadFromFragmentActivity(this, item.image2Url, iv_image2)
    }
}
